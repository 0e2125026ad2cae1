package com.calvitec.prestadores.iboltt.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvitec.prestadores.iboltt.model.AndroidHistoricoModel;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Histórico local: uma linha gravada como o app grava (push de corrida) e lida de volta pelo DAO.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoricoDaoTest {

    @After
    public void liberarHelper() {
        // cada historicoDao(ctx) pega o helper compartilhado uma vez
        OpenHelperManager.releaseHelper();
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void gravaELeHistorico() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(HistoricoDao.historicoDao(context).inserirHistorico("2024-05-06 14:30:00", "Corrida Recebida: Maria"));

        List<AndroidHistoricoModel> historico = HistoricoDao.historicoDao(context).getTodoHistorico();
        assertEquals(1, historico.size());
        assertEquals("2024-05-06 14:30:00", historico.get(0).getData());
        assertEquals("Corrida Recebida: Maria", historico.get(0).getDescricao());
    }
}
