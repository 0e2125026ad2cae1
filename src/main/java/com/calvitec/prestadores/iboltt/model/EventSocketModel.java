package com.calvitec.prestadores.iboltt.model;

import java.io.Serializable;

/**
 * Evento do socket enviado por broadcast local (nome do evento e se deu certo).
 */
public class EventSocketModel implements Serializable {

    private String event;
    private boolean ok;

    /**
     * Serializable, so the event can travel as an extra in the local broadcast Intent.
     */
    public EventSocketModel(String event, boolean ok) {
        this.event = event;
        this.ok = ok;
    }
}
