package com.calvitec.prestadores.iboltt.vo;

/**
 * Uma linha da lista de corridas em aberto: id da corrida (usado no aceite), data, endereços de
 * origem e destino e valor, já como texto para a tela.
 */
public class ItemCorridaEmAbertoVO {

    private int id;
    private String data;
    private String origem;
    private String destino;
    private String valor;

    /**
     * All values are fixed here and there are no setters. Each String is shown as it is, so it
     * must already be formatted for the screen.
     */
    public ItemCorridaEmAbertoVO(int id, String data, String origem, String destino, String valor) {
        this.id = id;
        this.data = data;
        this.origem = origem;
        this.destino = destino;
        this.valor = valor;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getOrigem() {
        return origem;
    }

    public String getDestino() {
        return destino;
    }

    public String getValor() {
        return valor;
    }
}
