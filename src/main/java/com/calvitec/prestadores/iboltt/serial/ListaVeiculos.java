package com.calvitec.prestadores.iboltt.serial;

import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import java.io.Serializable;
import java.util.List;

/**
 * Embrulha a lista de veículos para guardá-la no Bundle do estado salvo.
 */
public class ListaVeiculos implements Serializable {

    /**
     * The list and every VeiculoVO in it must be serializable, or saving the state fails.
     */
    public List<VeiculoVO> listaVeiculos;

    public ListaVeiculos(List<VeiculoVO> listaVeiculos) {
        this.listaVeiculos = listaVeiculos;
    }
}
