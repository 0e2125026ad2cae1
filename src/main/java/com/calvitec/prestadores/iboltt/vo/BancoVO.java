package com.calvitec.prestadores.iboltt.vo;

/**
 * Um banco da lista de bancos (id no servidor, nome e código de compensação).
 */
public class BancoVO {

    private int id;
    private String nome;
    private String codigo;

    /**
     * codigo is kept as text, so leading zeros survive, e.g. "001".
     */
    public BancoVO(int id, String nome, String codigo) {
        this.id = id;
        this.nome = nome;
        this.codigo = codigo;
    }

    public int getId() {
        return id;
    }
}
