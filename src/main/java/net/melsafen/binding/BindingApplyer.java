/*
 * Base for the binding passes. It holds the host being bound and a handler list that is built once
 * when the class loads and shared by all instances. Subclasses offer each declared field to every
 * handler, and each handler acts only on fields that carry its own annotation.
 */
package net.melsafen.binding;

import net.melsafen.binding.handler.BindingHandler;
import net.melsafen.binding.handler.CheckedHandler;
import net.melsafen.binding.handler.DateHandler;
import net.melsafen.binding.handler.DatePickerHandler;
import net.melsafen.binding.handler.ListHandler;
import net.melsafen.binding.handler.NumberHandler;
import net.melsafen.binding.handler.SelectionHandler;
import net.melsafen.binding.handler.TextHandler;
import net.melsafen.binding.handler.VisibilityHandler;

import java.util.ArrayList;
import java.util.Collection;

public class BindingApplyer {

	/**
	 * Static and filled once. Its order is the order in which handlers run, and each handler sees
	 * every field before the next handler starts.
	 */
	protected static Collection<BindingHandler> handlers;

	static {
		handlers = new ArrayList<BindingHandler>();

		handlers.add(new NumberHandler());
		handlers.add(new TextHandler());
		handlers.add(new DateHandler());
		handlers.add(new DatePickerHandler());
		handlers.add(new ListHandler());
		handlers.add(new SelectionHandler());
		handlers.add(new CheckedHandler());
		handlers.add(new CheckedHandler());
		handlers.add(new VisibilityHandler());
	}

	/**
	 * The object whose fields are read and written through bean accessors and whose views are
	 * reached by id.
	 */
	protected BindingHost host;

	public BindingApplyer(BindingHost host) {
		this.host = host;
	}

}
