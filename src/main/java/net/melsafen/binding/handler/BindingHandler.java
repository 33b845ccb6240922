/*
 * Defines one kind of binding. readFromView copies a view value into the host's property and
 * writeToView copies it the other way; each returns false for fields lacking the handler's
 * annotation.
 */
package net.melsafen.binding.handler;

import net.melsafen.binding.BindingHost;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

public interface BindingHandler {

	boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException, ParseException;

	boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException;
}
