/*
 * Holds one state from the server: its numeric id, name and abbreviation, set only through the
 * constructors and read back through getters.
 */
package com.calvitec.prestadores.iboltt.vo;

/**
 * Um estado (UF) com id no servidor, nome e sigla.
 */
public class EstadoVO {

    private int id;
    private String nome;
    private String sigla;

    /**
     * Leaves sigla null, so getSigla returns null for states built this way.
     */
    public EstadoVO(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public EstadoVO(int id, String nome, String sigla) {
        this.id = id;
        this.nome = nome;
        this.sigla = sigla;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getSigla() {
        return sigla;
    }
}
