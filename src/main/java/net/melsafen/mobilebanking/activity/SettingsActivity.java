/*
 * Lets the user pick one of four font sizes and saves the choice in AppPreferences. setupContent
 * fills an EducationForm list with Small, Medium, Large and Xlarge items whose ids are the style
 * resource ids, and preselects the current style. onConfirm reads the selected id back, maps it to
 * the matching FontSize, stores it and finishes with RESULT_OK. The stored style is applied to
 * this activity's own theme before super.onCreate.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.os.Bundle;

import net.melsafen.annotations.ActivityConfig;
import net.melsafen.mobilebanking.activity.base.BaseDialogActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.EducationForm;
import net.melsafen.ui.AppPreferences;
import net.melsafen.ui.FontSize;
import net.melsafen.ui.ListItem;

@ActivityConfig(windowFeature = R.layout.forme_title, layoutId = R.layout.settings_activity,
		imageViewId = R.id.forme_title_icon, headerImageRes = R.drawable.title_settings, confirmButtonId = R.id.btnSave)
public class SettingsActivity extends BaseDialogActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean isSubmitValid() {
		return false;
	}

	@Override
	protected Class<? extends Activity> getNextActivity() {
		return null;
	}


	
	@Override
	protected void onConfirm() {
		EducationForm form = new EducationForm(this);
		form.populateToBean();
		
		// The selected id is compared with each size's style resource. If none matches, the
		// preference is left unchanged but RESULT_OK is still returned.
		if (form.getEducationListId() == FontSize.Large.getStyleRes())
			AppPreferences.setFontStyle(FontSize.Large);
		else
		if (form.getEducationListId() == FontSize.Xlarge.getStyleRes())
			AppPreferences.setFontStyle(FontSize.Xlarge);
		else
		if (form.getEducationListId() == FontSize.Small.getStyleRes())
			AppPreferences.setFontStyle(FontSize.Small);
		else
		if (form.getEducationListId() == FontSize.Medium.getStyleRes())
			AppPreferences.setFontStyle(FontSize.Medium);		
				
		setResult(Activity.RESULT_OK);
		
		finish();
	}
	
	@Override
	protected void setupContent(Bundle savedInstanceState) {
		EducationForm form = new EducationForm(this);
		form.setEducationList(buildEducationList());
		
		// Cast to long to match the ListItem ids built in buildEducationList, so the current style
		// shows as selected.
		form.setEducationListId((long) AppPreferences.getFontStyle().getStyleRes());
		
		form.populateToView();
	}
	
	/**
	 * Items are listed from smallest to largest, and each id is a style resource id that onConfirm
	 * maps back to its FontSize.
	 */
	private ListItem[] buildEducationList() {
		ListItem[] educationList = new ListItem[4];

		educationList[0]= new ListItem();
		educationList[0].setId((long) FontSize.Small.getStyleRes());
		educationList[0].setName(FontSize.Small.getLabel());
		
		educationList[1]= new ListItem();
		educationList[1].setId((long) FontSize.Medium.getStyleRes());
		educationList[1].setName(FontSize.Medium.getLabel());
		
		educationList[2]= new ListItem();
		educationList[2].setId((long) FontSize.Large.getStyleRes());
		educationList[2].setName(FontSize.Large.getLabel());

		educationList[3]= new ListItem();
		educationList[3].setId((long) FontSize.Xlarge.getStyleRes());
		educationList[3].setName(FontSize.Xlarge.getLabel());
		
		return educationList;
	}

	@Override
	protected boolean isAsyncAllowed() {
		return false;
	}

	@Override
	protected void setSubmitEnabled(boolean enabled) {
	}
	
	
}
