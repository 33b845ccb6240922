/*
 * Serializable contract for stored entities, each exposing a Long identifier.
 */
package net.melsafen.database.entity;

import java.io.Serializable;

public interface Entity extends Serializable {

    Long getId();

}
