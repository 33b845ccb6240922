/*
 * Supplies what a bound screen gives the handlers: view values by view id and property name, text
 * and visibility, a sink for validation errors, and message lookup.
 */
package net.melsafen.binding;

public interface BindingHost {

	void setPropertyValue(int id, String name, Object value);

	Object getPropertyValue(int id, String name);

	void setTextValue(int id, String text);

	String getTextValue(int id);
	
	void setViewVisibility(int id, int visibility);

	void addValidationError(String message);

	String getMessageById(int id);

}
