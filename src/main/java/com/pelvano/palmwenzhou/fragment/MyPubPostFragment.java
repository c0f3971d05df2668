/*
 * Lists the signed-in user's own forum posts under three tabs, each chosen by a button that sets
 * searchType (1, 0 or 2). A tab click selects its button and calls onRefresh, which clears the
 * list and requests page 1 for that type. getMyPubPost sends pages of 10 and appends the results,
 * and the callback remembers the type it was sent for, so replies for a tab left meanwhile are
 * ignored. onLoadMore steps the page, and a failed reply steps it back. Tapping a post in tab 1
 * opens its detail by id; in the other tabs the whole post goes to PublicPostActivity.
 */
package com.pelvano.palmwenzhou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.ForumDetailActivity;
import com.pelvano.palmwenzhou.activity.PublicPostActivity;
import com.pelvano.palmwenzhou.adapter.SwipeMinePostAdapter;
import com.pelvano.palmwenzhou.api.response.PostListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyPubPostFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener{
    private XListView myPubPostListView;
    private SwipeMinePostAdapter postAdapter;
    private List<YmPost> posts;
    private Button btnPass,btnAudit,btnFailue;
    
    private int pageNum = 1;
    /**
     * Current tab: 1 for the pass button (selected at start), 0 for audit, 2 for failue. It is an
     * Integer because the callback compares it with equals.
     */
    private Integer searchType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_pub_post, container, false);
		myPubPostListView = (XListView) view.findViewById(R.id.lv_data);
        btnPass = (Button) view.findViewById(R.id.btn_pass_type);
        btnAudit = (Button) view.findViewById(R.id.btn_audit_type);
        btnFailue = (Button) view.findViewById(R.id.btn_failue_type);
        btnPass.setSelected(true);
        btnPass.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnFailue.setOnClickListener(this);
        init();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void init(){
		posts = new ArrayList<YmPost>();
		getMyPubPost();
		postAdapter = new SwipeMinePostAdapter(context);
		postAdapter.setListData(posts);
		myPubPostListView.setAdapter(postAdapter);
		myPubPostListView.setXListViewListener(this);
		myPubPostListView.setPullLoadEnable(true);
		myPubPostListView.setPullRefreshEnable(true);
        myPubPostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Tab 1 opens the post's detail by id; other tabs hand the whole post object to
            	// the publishing screen.
            	if(searchType == 1){
                    Intent intent = new Intent(context, ForumDetailActivity.class);
                    intent.putExtra("postId",postAdapter.getItem(position - 1).id+"");
                    startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, PublicPostActivity.class);
                    intent.putExtra("post",postAdapter.getItem(position - 1));
                    startActivity(intent);
            	}
            }
        });
	}
	
    public void getMyPubPost(){
    	// Snapshot of the tab at send time. When a reply is dropped by the check below, the
    	// loading indicators are not stopped either.
    	final Integer type = searchType;
    	// The first argument is passed as 0L, and page size is fixed at 10.
    	CollectionHelper.getInstance().getForumDao().getMyPostList(0L, searchType, pageNum, 10,userId,sessionId, new CallBackHandler(context){
    		@Override
    		public void handleMessage(Message msg) {
    			// A reply for a tab left meanwhile is dropped; the new tab's own request fills the list.
    			if (!type.equals(searchType)) {
    				return;
    			}
    			myPubPostListView.stopLoadMore();
    	        myPubPostListView.stopRefresh();
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case 1:
    				PostListResponse result = (PostListResponse)msg.obj;
    				// Appended onto whatever pages are already shown for the current tab.
    				posts.addAll(result.result);
    				postAdapter.notifyDataSetChanged();
    				break;
    				
    			case -1:
    				// Steps pageNum back so the next load-more asks for the failed page again; for
    				// example, a failed page 2 leaves pageNum at 1.
    				pageNum --;
    				break;

    			default:
    				break;
    			}
    			
    		}
    		
    	});
    }
    
	@Override
	public void onRefresh() {
		// Also used for every tab switch: back to page 1 with an empty list.
		pageNum = 1;
		posts.clear();
		postAdapter.notifyDataSetChanged();
		getMyPubPost();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getMyPubPost();
	}
	

	/**
	 * Each branch selects exactly one button and sets its type. For example, tapping audit sets
	 * searchType to 0 and reloads from page 1, while a type-1 reply still in flight is then
	 * discarded.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pass_type:
			btnPass.setSelected(true);
			btnAudit.setSelected(false);
			btnFailue.setSelected(false);
			searchType = 1;
			break;
		case R.id.btn_audit_type:
			btnPass.setSelected(false);
			btnAudit.setSelected(true);
			btnFailue.setSelected(false);
			searchType = 0;
			break;
		case R.id.btn_failue_type:
			btnPass.setSelected(false);
			btnAudit.setSelected(false);
			btnFailue.setSelected(true);
			searchType = 2;
			break;
		default:
			break;
		}
		// Runs for any click, including ids not matched above, so the current tab is reloaded.
		onRefresh();
	}

}
