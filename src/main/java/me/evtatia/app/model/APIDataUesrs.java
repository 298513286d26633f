/*
 * Serializable holder for two FriendUserInfo lists, the user's follows and a list of users; either
 * reads as null until set.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.List;

public class APIDataUesrs implements Serializable {

	private List<FriendUserInfo> myfollows;
	
	private List<FriendUserInfo> users;

	public List<FriendUserInfo> getMyfollows() {
		return myfollows;
	}

	public void setMyfollows(List<FriendUserInfo> myfollows) {
		this.myfollows = myfollows;
	}

	public List<FriendUserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<FriendUserInfo> users) {
		this.users = users;
	}

}
