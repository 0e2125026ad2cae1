/*
 * Creates and upgrades the local SQLite schema through ORMLite. onCreate builds the history and
 * local tables, and onUpgrade drops both and calls onCreate again, so both paths share one table
 * definition.
 */
package com.calvitec.prestadores.iboltt.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ConfiguracoesBancoDados;
import com.calvitec.prestadores.iboltt.model.AndroidHistoricoModel;
import com.calvitec.prestadores.iboltt.model.AndroidLocalModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Banco local (nome e versão em ConfiguracoesBancoDados) com as tabelas android_historico e
 * android_local. Obtido pelos DAOs através do OpenHelperManager.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context) {
        super(context, ConfiguracoesBancoDados.BANCO_NOME, null, ConfiguracoesBancoDados.BANCO_VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists makes the call harmless when a table is already there, so onCreate can
            // also be reused after a partial drop.
            TableUtils.createTableIfNotExists(connectionSource, AndroidHistoricoModel.class);
            TableUtils.createTableIfNotExists(connectionSource, AndroidLocalModel.class);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao criar as tabelas: " + e);
            // Rethrown unchecked because the overridden method declares no SQLException; the
            // helper then fails to open instead of running with missing tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Uma nova versão do banco recria as tabelas.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors, so a table absent from the old schema does not
            // abort the upgrade; every stored row in both tables is lost.
            TableUtils.dropTable(connectionSource, AndroidHistoricoModel.class, true);
            TableUtils.dropTable(connectionSource, AndroidLocalModel.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao atualizar as tabelas: " + e);
            throw new RuntimeException(e);
        }
    }
}
