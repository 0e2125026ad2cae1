package com.calvitec.prestadores.iboltt.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Linha da tabela android_local: uma posição (latitude, longitude).
 */
@DatabaseTable(tableName = "android_local")
public class AndroidLocalModel {

    /**
     * The database assigns the id on insert. Unlike android_historico, this column is named "id",
     * not "_id".
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private Integer id;

    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    public AndroidLocalModel() {//USADO PELO ORMLITE
    }
}
