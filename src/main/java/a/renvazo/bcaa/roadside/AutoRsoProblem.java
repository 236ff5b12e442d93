/*
 * Shows the roadside problem tree and lets the user walk it. onCreate starts
 * GetProblemtreeByCatagorIDAction, and event "100" either renders RSOTools.problemItems or, when
 * problemJump is set, moves straight to screen 109 or 110. A click on a "sub" item marks it
 * selected and fetches again. A click on another item toggles its expansion, inserting its
 * children under it or fetching when it has none. All tree state lives in static RSOTools fields
 * plus contextString.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.actions.GetProblemtreeByCatagorIDAction;
import a.renvazo.adapter.ProblemAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.ProblemTreeDTO;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.ui.ListViewHandler;
import a.renvazo.org.ui.WrapHeightListView;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
 * problem tree for auto roadside
 * */
public class AutoRsoProblem extends ApplicationNavigationActivity implements AdapterView.OnItemClickListener {

	
	private TextView contextText;
	private WrapHeightListView problemList;
	private ProblemAdapter adapter;
	/**
	 * This is the list instance the adapter was built on; it is compared by reference to detect
	 * when RSOTools.problemItems has been replaced.
	 */
	private List<?> adapterItems;
	/**
	 * True while a fetch started from a click is still running, so repeated clicks do not start
	 * overlapping fetches; any incoming event clears it.
	 */
	private boolean load;
	private ImageView mapView;
	/**
	 * Static, reset to empty in onCreate, set from a clicked item's content text, and shown in
	 * contextText.
	 */
	public static String contextString;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextString="";
		setContentView(R.layout.auto_rso_select_problem);
		createCustomNavigationBar(4, this.getString(R.string.TXT_TITLE_RR_PROBLEM_SELECTION));
	
		contextText=(TextView)this.findViewById(R.id.auto_rso_problem_context);
		problemList=(WrapHeightListView)this.findViewById(R.id.auto_rso_problem_listProblemItems);
		mapView=(ImageView)findViewById(R.id.auto_rso_problem_map);
		if(RSOTools.currentlocationBitmap!=null)mapView.setImageBitmap(RSOTools.currentlocationBitmap);
		else if(RSOTools.defaultlocationBitmap!=null)mapView.setImageBitmap(RSOTools.defaultlocationBitmap);
		showProcessBar();
		(new GetProblemtreeByCatagorIDAction(this)).start();
	}
	
	@Override
	public void onHandleEvent(String strEventName, Hashtable<String, String> hashParams) {
		// Cleared before the event name is checked, so events passed to super also allow the next
		// fetch.
		load=false;
		if ("100".equals(strEventName)) {
			
			if (!RSOTools.problemJump) {
				setListViewDataSource();				
			} else {
				jumpToNext();
			}
		} else {
			super.onHandleEvent(strEventName, hashParams);
		}
	}
	
	private void jumpToNext() {
		
		contextText.setText(contextString);
		// The flag chooses the next screen: 109 when set, 110 otherwise.
		if (RSOTools.twoInforFlag) {
			setScreen(109, false);
		} else {
			setScreen(110, false);
		}
		
	}

	/*
	 * clear problem parameters
	 */
	private void clearProblemData(){
		RSOTools.roadsideCatagoryID="";
		RSOTools.twoInforFlag=false;
		RSOTools.problemJump=false;
		RSOTools.initProblemItems=null;
		RSOTools.problemItems=null;
	}


	private void setListViewDataSource() {

		// The adapter and click listener are set up again only when the shared list is replaced.
		// Other calls only refresh the data and recompute the height.
		if (adapter == null || adapterItems != RSOTools.problemItems) {
			adapterItems = RSOTools.problemItems;
			adapter = new ProblemAdapter(this, RSOTools.problemItems);
			problemList.setAdapter(adapter);

			ListViewHandler.setListViewHeightBasedOnChildren(problemList);
			problemList.setOnItemClickListener(this);
		}
		
		// Items change selection and expansion in place, so every call refreshes the adapter and
		// recomputes the list height.
		adapter.notifyDataSetChanged();
		ListViewHandler.setListViewHeightBasedOnChildren(problemList);
		contextText.setText(contextString);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		List<ProblemTreeDTO> problemItems = new ArrayList<ProblemTreeDTO>();
		
		// Nothing happens until a tree has been loaded into the shared list.
		if(RSOTools.problemItems==null)return;
		
		ProblemTreeDTO clickProblemTree = RSOTools.problemItems.get(position);
		// The clicked item's name and ID go into shared state before any fetch is started.
		RSOTools.roadsideProblemText=clickProblemTree.getCategoryName();
		RSOTools.roadsideCatagoryID=String.valueOf(clickProblemTree.getCategoryID());
		
		
		// Every visible item is deselected first, so only a clicked "sub" item ends up marked.
		for(int i=0;i<RSOTools.problemItems.size();i++) RSOTools.problemItems.get(i).setSelected(false);

		if (clickProblemTree.isSub()) {
			
			clickProblemTree.setSelected(true);
			setListViewDataSource();
			
			if (!load) {
				load = true;
				showProcessBar();
				(new GetProblemtreeByCatagorIDAction(this)).start();
			}				
		} else {
			contextString = clickProblemTree.getCategoryContentText();
			// The old state is read before every top-level item is collapsed, so clicking an open
			// item closes it and clicking another closes the previous one.
			boolean closeOldProblem = clickProblemTree
					.isExpand();
			
			for (int i = 0; i < RSOTools.initProblemItems.size(); i++)
				RSOTools.initProblemItems.get(i).setExpand(false);
			
			clickProblemTree.setExpand(!closeOldProblem);
			if (clickProblemTree.getChildProblems() != null
					&& clickProblemTree.getChildProblems().size() > 0) {
					// When the item is collapsed, the shared list goes back to the initial
					// top-level list. When it is expanded, a new list is built with its children
					// placed right after the matching ID; for example, [A,B,C] with B's children
					// [b1,b2] becomes [A,B,b1,b2,C].
					if (!clickProblemTree.isExpand()) {
					RSOTools.problemItems = RSOTools.initProblemItems;
				} else {
					for (int i = 0; i < RSOTools.initProblemItems.size(); i++) {
						problemItems.add(RSOTools.initProblemItems.get(i));
						if (clickProblemTree.getCategoryID() == RSOTools.initProblemItems
								.get(i).getCategoryID()) {
							for (int j = 0; j < clickProblemTree.getChildProblems()
									.size(); j++) {
								problemItems.add(clickProblemTree.getChildProblems()
										.get(j));
							}
						}
					}
					// A new list instance differs by reference from adapterItems, so
					// setListViewDataSource rebuilds the adapter.
					RSOTools.problemItems = problemItems;
				}
				setListViewDataSource();

			} else {
				// An item with no children asks the server for its subtree, unless a fetch is
				// already running.
				if (!load) {
					load = true;
					showProcessBar();
					(new GetProblemtreeByCatagorIDAction(this)).start();
				}
			}

		}

	}
}
