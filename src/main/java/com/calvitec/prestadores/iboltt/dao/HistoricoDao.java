/*
 * Data access for the android_historico table, where each row pairs a data text with a descricao
 * text. The constructor binds this ORMLite DAO to the connection source of the DatabaseHelper
 * obtained from OpenHelperManager. After that, reads go through ORMLite while inserts and deletes
 * use raw SQLiteDatabase calls on the same helper. The static historicoDao factory wraps
 * construction so callers get null plus an error toast instead of an SQLException.
 */
package com.calvitec.prestadores.iboltt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.calvitec.prestadores.iboltt.model.AndroidHistoricoModel;
import com.calvitec.prestadores.iboltt.service.DatabaseHelper;

import es.dmoral.toasty.Toasty;

import java.sql.SQLException;
import java.util.List;

public class HistoricoDao extends BaseDaoImpl<AndroidHistoricoModel, Integer> {

//============================================================================================================================================================

    Context context = null;//CONTEXTO

    private DatabaseHelper databaseHelper;//VARIÁVEL USADA PARA RECUPERAR GETWRITABLEDATABASE

//============================================================================================================================================================

    public HistoricoDao(Context context) throws SQLException {//CONSTRUTOR

        super(AndroidHistoricoModel.class);
        this.context = context;//CONTEXTO

        // OpenHelperManager hands out one shared helper per process, so this DAO works on the same
        // database as any other DAO built this way.
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class );//RECUPERAR O DATABASEHELPER
        setConnectionSource(databaseHelper.getConnectionSource());//RECUPERAR A CONEXÃO COM O BANCO DE DADOS
        // initialize needs the connection source set on the line above; it prepares the table
        // metadata that queryForAll relies on.
        initialize();//INICIALIZAR TODOS OS ATIVOS (FUNCIONALIDADES NECESSÁRIAS PARA O FUNCIONAMENTO)
    }

//============================================================================================================================================================

    public static HistoricoDao historicoDao(Context context){

        try {
            return new HistoricoDao(context);
        }catch (SQLException e){
            // After this toast the factory yields null, so callers must check the result before
            // using it.
            Toasty.error(context,"Erro na tabela  Historico: "+ e, Toast.LENGTH_SHORT).show();

            return null;
        }
    }

//============================================================================================================================================================

    public boolean inserirHistorico(String data, String descricao){

        SQLiteDatabase dataBaseSql = databaseHelper.getWritableDatabase();//SQLITEDATABASE
        ContentValues values = new ContentValues();//CONTENTVALUES
        values.put("data", data);//DADOS
        values.put("descricao", descricao);//DADOS
        // insert returns the new row id, or -1 if the write failed, so only a positive result
        // counts as a stored row. The "_id" null-column argument only matters for empty values,
        // and both keys are always put here.
        long valor = dataBaseSql.insert("android_historico", "_id", values);//SALVAR AS INFORMAÇÕES

        if (valor > 0)//VALOR USADO PARA RETORNAR SE DEU CERTO OU NÃO
            return true;
        else
            return false;
    }

//============================================================================================================================================================

    public boolean excluir(String data){

        SQLiteDatabase dataBaseSql = databaseHelper.getWritableDatabase();//SQLITEDATABASE
        // Removes every row whose data equals the argument, so rows sharing that data all go at
        // once; the result counts removed rows, and zero (no match) gives false.
        long valor = dataBaseSql.delete("android_historico","data=?",new String[]{data});

        if (valor > 0)//VALOR USADO PARA RETORNAR SE DEU CERTO OU NÃO
            return true;
        else
            return false;
    }

//============================================================================================================================================================

    public List<AndroidHistoricoModel> getTodoHistorico(){

        try {
            // An empty table gives an empty list, while an SQLException gives null, so callers
            // must tell the two apart.
            List<AndroidHistoricoModel> historicoModelList = this.queryForAll();//VARIÁVEL QUE RECEBERÁ TODAS INFORMAÇÕES DA QUERY

            return historicoModelList;
        }
        catch (SQLException e){

            return null;
        }
    }

//============================================================================================================================================================

    //FIM DA CLASSE
}
