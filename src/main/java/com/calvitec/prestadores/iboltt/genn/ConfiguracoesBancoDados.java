/*
 * Holds the local database's name and schema version number as constants.
 */
package com.calvitec.prestadores.iboltt.genn;

public class ConfiguracoesBancoDados {

    public static final int BANCO_VERSAO = 1;
    public static final String BANCO_NOME = "db_iboltt";

}
