/*
 * Pairs an item array with a selected id, and both are bound to the same view id, spinTextSize.
 * ListBind ties the array to that view and SelectionBind ties the chosen id to it. Neither field
 * has a validation rule.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.ListBind;
import net.melsafen.binding.SelectionBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.ui.ListItem;

public class EducationForm extends ActivityFormBinder {

	public EducationForm(Activity activity) {
		super(activity);
	}

	@ListBind(viewId = R.id.spinTextSize)
	private ListItem[] educationList;

	@SelectionBind(viewId = R.id.spinTextSize)
	private Long educationListId;

	public ListItem[] getEducationList() {
		return educationList;
	}

	public void setEducationList(ListItem[] educationList) {
		this.educationList = educationList;
	}

	public Long getEducationListId() {
		return educationListId;
	}

	public void setEducationListId(Long educationListId) {
		this.educationListId = educationListId;
	}

}
