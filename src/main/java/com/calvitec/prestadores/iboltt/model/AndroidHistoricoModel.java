package com.calvitec.prestadores.iboltt.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Linha da tabela android_historico: data e descrição de um evento do aplicativo.
 */
@DatabaseTable(tableName = "android_historico")
public class AndroidHistoricoModel {

    /**
     * generatedId means the database assigns _id on insert. Leave it null for a new row.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Integer id;

    @DatabaseField(columnName = "data")
    private String data;

    @DatabaseField(columnName = "descricao")
    private String descricao;

    public AndroidHistoricoModel() {//USADO PELO ORMLITE
    }
}
