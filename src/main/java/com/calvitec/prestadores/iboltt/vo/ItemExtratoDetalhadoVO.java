package com.calvitec.prestadores.iboltt.vo;

/**
 * Uma corrida do extrato detalhado do mês, já como texto para a tela. Cliente e empresa podem
 * vir vazios (a linha correspondente fica oculta).
 */
public class ItemExtratoDetalhadoVO {

    private String data;
    private String preco;
    private String nomeCliente;
    private String nomeEmpresa;
    private String origem;
    private String destino;

    /**
     * Fields are set only here. An empty cliente or empresa is a valid value and hides its line on
     * the screen.
     */
    public ItemExtratoDetalhadoVO(String data, String preco, String nomeCliente, String nomeEmpresa, String origem, String destino) {
        this.data = data;
        this.preco = preco;
        this.nomeCliente = nomeCliente;
        this.nomeEmpresa = nomeEmpresa;
        this.origem = origem;
        this.destino = destino;
    }

    public String getData() {
        return data;
    }

    public String getPreco() {
        return preco;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public String getOrigem() {
        return origem;
    }

    public String getDestino() {
        return destino;
    }
}
