/*
 * Shows the name and photo of one person and opens a private RongIM chat with them. The id and
 * display name come from the launching Intent. onCreate calls init, which reads the extras and
 * then calls initView, which binds the views, attaches the chat listener and calls initData.
 * initData looks the id up in BaseApplication.userList to find the photo.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.net.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.List;

public class PersonDetialActivity extends BaseNetActivity{
	
	private List<User> userList;
	private TextView person_detial_name;
	private CircleImageView person_detial_photo;
	private Button person_detial_chat;
	
	/**
	 * Both values come from the extras "person_detial_id" and "person_detial_name". The id is the
	 * text form of an integer User.id.
	 */
	private String person_detial_id,person_detial_name_content;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detial);
		init();
		
	}

	@Override
	protected void init() {
		Intent i = getIntent();
		person_detial_id = i.getStringExtra("person_detial_id");
		person_detial_name_content = i.getStringExtra("person_detial_name");		
		// initView is started from here instead of from onCreate, so the extras are always read
		// before any listener uses them.
		initView();
	}

	@Override
	protected void initView() {
		person_detial_name = (TextView)findViewById(R.id.person_detial_name);
		person_detial_photo = (CircleImageView)findViewById(R.id.person_detial_photo);
		person_detial_chat = (Button)findViewById(R.id.person_detial_chat);
		person_detial_chat.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The chat uses the id and name from the Intent, not fields from the User looked
				// up in initData.
				RongIM.getInstance().startPrivateChat(PersonDetialActivity.this, person_detial_id, person_detial_name_content);
			}
			
		});
		initData();
	}
	private void initData(){

		userList = BaseApplication.userList;
		User mUser = null;
		
		// The whole list is scanned with no break, so if two users share an id the last one wins.
		// parseInt throws NumberFormatException when the id extra is missing or not numeric.
		for(int i = 0;i<userList.size();i++){
			if(userList.get(i).id==Integer.parseInt(person_detial_id)){
				mUser = userList.get(i);
			}
		}
		
		if(person_detial_name_content!=null){
			person_detial_name.setText(person_detial_name_content);
		}
		// This requires userList to contain a user with the given id; otherwise mUser is still
		// null at this point.
		if(mUser.getPhoto()!=null){
			
			Picasso.with(this).load(BaseApplication.userPhotoUrl+mUser.getPhoto()).centerCrop().fit().into(person_detial_photo);
		}else {
			// With no photo name on record, the bundled default avatar is shown instead.
			person_detial_photo.setImageResource(R.drawable.common_photo); 
		}
	}

}
