/*
 * Data access for the android_local table of saved latitude and longitude points. Construction
 * matches the other DAOs: the shared DatabaseHelper from OpenHelperManager supplies the ORMLite
 * connection source, and initialize prepares the DAO. Rows can be written either through a raw
 * SQLiteDatabase insert (inserirLocal) or through ORMLite create (salvar), and reads and deletion
 * go through ORMLite. Each method turns an SQLException into null or false instead of throwing it.
 */
package com.calvitec.prestadores.iboltt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.calvitec.prestadores.iboltt.model.AndroidLocalModel;
import com.calvitec.prestadores.iboltt.service.DatabaseHelper;

import es.dmoral.toasty.Toasty;

import java.sql.SQLException;
import java.util.List;

public class LocalDao extends BaseDaoImpl<AndroidLocalModel, Integer>{

    //============================================================================================================================================================

    Context context = null;//CONTEXTO

    private DatabaseHelper databaseHelper;//VARIÁVEL USADA PARA RECUPERAR GETWRITABLEDATABASE

    //============================================================================================================================================================

    public LocalDao(Context context) throws SQLException {//CONSTRUTOR

        super(AndroidLocalModel.class);
        this.context = context;//CONTEXTO

        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class );//RECUPERAR O DATABASEHELPER
        setConnectionSource(databaseHelper.getConnectionSource());//RECUPERAR A CONEXÃO COM O BANCO DE DADOS
        // Order matters here: initialize needs the connection source set on the line above.
        initialize();//INICIALIZAR TODOS OS ATIVOS (FUNCIONALIDADES NECESSÁRIAS PARA O FUNCIONAMENTO)
    }

    //============================================================================================================================================================

    public static LocalDao localDao(Context context){

        try {
            return new LocalDao(context);
        }catch (SQLException e){
            // Returns null after the toast, so callers must check the result before use.
            Toasty.error(context,"Erro na tabela  local: "+ e, Toast.LENGTH_SHORT).show();

            return null;
        }
    }

    //============================================================================================================================================================

    public boolean inserirLocal(double latitude, double longitude){

        SQLiteDatabase dataBaseSql = databaseHelper.getWritableDatabase();//SQLITEDATABASE
        ContentValues values = new ContentValues();//CONTENTVALUES
        values.put("latitude", latitude);//DADOS
        values.put("longitude", longitude);//DADOS
        // A raw insert into android_local, where the returned row id is -1 on failure, so only a
        // positive id counts as success. The column names here must match the ones ORMLite maps
        // for AndroidLocalModel.
        long valor = dataBaseSql.insert("android_local", "id", values);//SALVAR AS INFORMAÇÕES

        if (valor > 0)//VALOR USADO PARA RETORNAR SE DEU CERTO OU NÃO
            return true;
        else
            return false;
    }

    //============================================================================================================================================================

    public List<AndroidLocalModel> getAll(){

        try {
            // An empty table yields an empty list; only an SQLException yields null.
            List<AndroidLocalModel> localModelList = this.queryForAll();

            return localModelList;
        }catch (SQLException e){

            return null;
        }
    }

    //============================================================================================================================================================

    public AndroidLocalModel getById(Integer id){

        try {
            // Null comes back both when no row has this id and, through the catch, when the query
            // fails, so null alone does not tell the two cases apart.
            AndroidLocalModel localModel = this.queryForId(id);

            return localModel;
        }catch (SQLException e){

            return null;
        }
    }

    //============================================================================================================================================================

    public boolean deletarTudo(){

        boolean retorno = false;

        try {

            // Loads every row and deletes them by id in one call; false means nothing was deleted
            // or the query failed, since the SQLException is swallowed.
            if (this.delete(this.queryForAll()) > 0) {
                retorno = true;
            }
        }catch (SQLException e){

        }

        return retorno;
    }

    //============================================================================================================================================================

    public Boolean salvar(AndroidLocalModel localModel){

        try {
            // create returns the number of rows inserted, so true means the model was stored; any
            // SQLException is printed and turns into false.
            return this.create(localModel) > 0;
        }catch (SQLException e){
            e.printStackTrace();
        }

        return false;
    }

    //============================================================================================================================================================

    //FIM DA CLASSE
}
