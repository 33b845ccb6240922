/*
 * Searches one bank's branches by code and by a text term, and opens BankDesActivity for the
 * branch the user taps. A watcher on each field copies both fields into codeText and termText and
 * calls refreshList. createAdapter builds the list from those two strings: it returns an empty
 * list while both are empty and otherwise queries LocalDataService, scoped to the bankId from the
 * launching intent.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.adapter.LayoutArrayAdapter;
import net.melsafen.annotations.ItemListActivity;
import net.melsafen.annotations.ItemListConfig;
import net.melsafen.database.entity.Entity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.BranchItemHolder;
import net.melsafen.mobilebanking.model.result.BankBranch;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.ui.AppPreferences;

@ItemListConfig(
        layoutId = R.layout.search_branch_activity,
        imageViewId = R.id.forme_title_icon,
        headerImageRes = R.drawable.title_search_branches,
        actionButtonTextRes = R.string.search,
        windowFeature = R.layout.forme_title,
        listViewId = R.id.items_grid,
        selectorRes = R.drawable.grid_row_selector_bg)
public class SearchBranchActivity extends ItemListActivity {
	
    /**
     * Both start empty, so the first adapter holds no rows and no database query is made until the
     * user types.
     */
    String codeText = "";
    String termText = "";
	
    private BranchAdapter branchAdapter;
    private EditText codeEdit;
	private EditText termEdit;
	private String bankId;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The user's font-size style is added to the theme before super.onCreate runs.
		getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);		
		super.onCreate(savedInstanceState);
	}
    
    @Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);
		
		// The launching intent must carry a "bankId" extra; it limits every branch search to that
		// bank.
		bankId = getIntent().getExtras().getString("bankId");
		
		codeEdit = (EditText) findViewById(R.id.editCode);
		codeEdit.addTextChangedListener(codeWatcher);
		
		termEdit = (EditText) findViewById(R.id.editTerm);
		termEdit.addTextChangedListener(termWatcher);
	}

    @Override
    protected void deleteItem(Entity entity) {

    }

    @Override
    protected void onActionButtonClick() {

    }

    @Override
    protected void openItem(Entity item) {
		// The cast holds because the adapter built in createAdapter only ever contains BankBranch
		// rows.
		BankBranch branch = (BankBranch) item;
        Intent intent = new Intent(getBaseContext(), BankDesActivity.class);
        intent.putExtra("recordID", branch.getId());
        startActivity(intent);
    }

    @Override
    protected ArrayAdapter<? extends Entity> createAdapter() {
    	List<BankBranch> termList;
    	
    	// Example: with both fields empty the list is empty; typing "12" in the code field calls
    	// findBranches(bankId, "12", "").
    	if (codeText.length() == 0 && termText.length() == 0)
    		termList = new ArrayList<BankBranch>();
    	else
    		termList = LocalDataService.getInstance().findBranches(bankId, codeText, termText);
    	
        branchAdapter = new BranchAdapter(this, termList);
        return branchAdapter;
    }
    
    @Override
    protected Class<? extends Activity> getHelpActivity() {
    	return null;
    }
	
    /**
     * Each row gets its own BranchItemHolder, filled with the branch name and code and then pushed
     * into the row view.
     */
    public class BranchAdapter extends LayoutArrayAdapter<BankBranch> {

        public BranchAdapter(Context context, List<BankBranch> termList) {
            super(context, R.layout.items_grid_row, termList);
        }

        @Override
        public void bindItem(BankBranch branch, View v) {
        	BranchItemHolder branchHolder = new BranchItemHolder(v);
        	branchHolder.setBranchName(branch.getBranchName());
        	branchHolder.setBankCode(branch.getBranchCode());
      	
        	branchHolder.populateToView();
        }

        @Override
        public int layoutId() {
            return R.layout.items_grid_row;
        }
    }
    
	private TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Each edit, including clearing the field, updates the search strings and refreshes the
		// list.
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() >= 0) {
				codeText = s.toString();
				// The other field is read too, so both strings are current whichever field
				// changed.
				termText = termEdit.getText().toString();
				refreshList();
			}
		}
	};

	private TextWatcher termWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() >= 0) {
				termText = s.toString();
				codeText = codeEdit.getText().toString();
				refreshList();
			}
		}
	};

}
