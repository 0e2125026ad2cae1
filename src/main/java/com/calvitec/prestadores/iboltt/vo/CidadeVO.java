package com.calvitec.prestadores.iboltt.vo;

/**
 * Uma cidade de um estado, com id no servidor e nome.
 */
public class CidadeVO {

    private int id;
    private String nome;

    /**
     * There are no setters, so both fields are fixed once built.
     */
    public CidadeVO(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
