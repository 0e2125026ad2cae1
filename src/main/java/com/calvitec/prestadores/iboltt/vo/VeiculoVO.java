package com.calvitec.prestadores.iboltt.vo;

import java.io.Serializable;

/**
 * Um veículo do motorista (ou um tipo de veículo, quando só id e nome são conhecidos). Serializable
 * porque a lista de veículos vai para o Bundle do estado salvo (serial/ListaVeiculos).
 */
public class VeiculoVO implements Serializable {

    /**
     * Every field is an int or a String, so the whole object serializes into the Bundle. Adding a
     * field of a non-serializable type would break saving the state.
     */
    private int id;
    private String nome;
    private String placa;
    private String modelo;
    private String ano;
    private int typeVeiculo;

    /**
     * Leaves placa, modelo and ano null and typeVeiculo 0.
     */
    public VeiculoVO(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public VeiculoVO(int id, String nome, String placa, String modelo, String ano, int typeVeiculo) {
        this.id = id;
        this.nome = nome;
        this.placa = placa;
        this.modelo = modelo;
        this.ano = ano;
        this.typeVeiculo = typeVeiculo;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getPlaca() {
        return placa;
    }

    public String getModelo() {
        return modelo;
    }

    public String getAno() {
        return ano;
    }

    public int getTypeVeiculo() {
        return typeVeiculo;
    }
}
