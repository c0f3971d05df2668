/*
 * Shows the signed-in user's forum replies in a pull-to-refresh, load-more list. onCreateView
 * calls init, which creates the backing list, asks for page 1 and attaches the adapter.
 * getMyReplay requests pageNum in pages of 10, using userId and sessionId from BaseFragment, and
 * its callback appends the results to comments. onRefresh clears the list and goes back to page 1;
 * onLoadMore moves to the next page. Tapping a reply opens the forum detail screen for its postId.
 */
package com.pelvano.palmwenzhou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.ForumDetailActivity;
import com.pelvano.palmwenzhou.adapter.MineCommentAdapter;
import com.pelvano.palmwenzhou.api.response.PostReplayListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.PostReplay;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView commentListView;
    private MineCommentAdapter commentAdapter;
    private List<PostReplay> comments;
    
    /**
     * Page number counted from 1. It is raised before a load-more request and lowered again if
     * that request fails.
     */
    private int pageNum = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_pub_post, container, false);
		commentListView = (XListView) view.findViewById(R.id.lv_data);
        LinearLayout top = (LinearLayout) view.findViewById(R.id.top);
        top.setVisibility(View.GONE);
        init();
		return view;
	}
		
	public void init(){
		// The list must exist before the request is sent, because its callback appends into it;
		// a new empty list starts again from page 1.
		comments = new ArrayList<PostReplay>();
		pageNum = 1;
		getMyReplay();
		commentAdapter = new MineCommentAdapter(context);
		commentAdapter.setListData(comments);
		commentListView.setAdapter(commentAdapter);
		commentListView.setXListViewListener(this);
		commentListView.setPullLoadEnable(true);
		commentListView.setPullRefreshEnable(true);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Click positions are one higher than adapter indices, so position 1 maps to item
            	// 0.
            	PostReplay post = commentAdapter.getItem(position -1);
                Intent intent = new Intent(context, ForumDetailActivity.class);
                intent.putExtra("postId",post.postId+"");
                startActivity(intent);
            }
        });
	}
	
    public void getMyReplay(){
    	CollectionHelper.getInstance().getForumDao().getMyReplayList(userId, sessionId, pageNum, 10, new CallBackHandler(context){
    		@Override
    		public void handleMessage(Message msg) {
    			// Both indicators are stopped on every reply, whether the request came from a
    			// refresh or a load-more.
    			commentListView.stopLoadMore();
    	        commentListView.stopRefresh();
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case 1:
    				PostReplayListResponse result = (PostReplayListResponse)msg.obj;
    				// Results are appended; after a refresh the list was already cleared, so page
    				// 1 starts from empty.
    				comments.addAll(result.result);
    				commentAdapter.notifyDataSetChanged();
    				break;
    				
    			case -1:
    				// Undoes the page step. For example, if loading page 3 fails, pageNum goes
    				// back to 2, and the next load-more asks for page 3 again.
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
		// Clears the list and notifies the adapter before sending the request, so old rows
		// disappear while page 1 loads.
		pageNum = 1;
		comments.clear();
		commentAdapter.notifyDataSetChanged();
		getMyReplay();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getMyReplay();
	}

}
