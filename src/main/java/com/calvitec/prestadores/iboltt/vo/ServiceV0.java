package com.calvitec.prestadores.iboltt.vo;

/**
 * Um serviço prestado pelo motorista (id do serviço no servidor, nome e o tipo de veículo que o
 * atende).
 */
public class ServiceV0 {

    private int id;
    private String nome;
    private int typeVehicleId;

    /**
     * All three values are fixed at construction; the class has no setters.
     */
    public ServiceV0(int id, String nome, int typeVehicleId) {
        this.id = id;
        this.nome = nome;
        this.typeVehicleId = typeVehicleId;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
