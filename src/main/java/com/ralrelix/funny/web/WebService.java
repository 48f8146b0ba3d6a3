/*
 * Wraps each server call in one method that builds a fresh WebRequest tied to the caller's
 * OnWebCallback, fills in form parameters and posts them to an endpoint path appended to the base
 * url given at construction. No method returns a result; the response reaches the caller only
 * through the callback. The class keeps no state between calls apart from url. Free-text fields
 * that users type (nicknames, comment and feedback text) go through ConvertUtil.encode before
 * being set, while ids, usernames, passwords, email and headurl are sent as given.
 */
package com.ralrelix.funny.web;

import android.content.Context;

import com.android.gf.net.OnWebCallback;
import com.android.gf.net.WebRequest;
import com.android.gf.util.ConvertUtil;
import com.ralrelix.funny.AppConstants;

public class WebService {
	/**
	 * Base address that every endpoint path except the ad request is joined to by plain string
	 * concatenation, so it must already end with whatever separator those paths need.
	 */
	protected String url;
	
	public WebService (String url) {
		this.url = url;
	}
	
	/**
	 * Paged news listing: newstype filters the kind of news, and current and pagesize select the
	 * page, the same pair used by every list method below.
	 */
	public void getNewsList (int userid, int newstype, int current, int pagesize, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance (callback);
		wr.setParameter("current", current);
		wr.setParameter("pagesize", pagesize);
		wr.setParameter("user_id", userid);
		wr.setParameter("news_type", newstype);
		// Every postObject call in this class passes the same 50 as its second argument.
		wr.postObject(url + "news.do?method=list", 50);
	}
	
	public void praiseNews (int newsid, int userid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("news_id", newsid);
		wr.setParameter("from_user_id", userid);
		wr.postObject(url + "news.do?method=praise", 50);
	}
	
	/**
	 * Praise of a single comment also names the comment's author as to_user_id, so the server
	 * receives both the giver and the receiver.
	 */
	public void praiseComment (int newsid, int commnetid, int userid, int touserid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("news_id", newsid);
		wr.setParameter("comment_id", commnetid);
		wr.setParameter("from_user_id", userid);
		wr.setParameter("to_user_id", touserid);
		wr.postObject(url + "comment.do?method=praise", 50);
	}
	
	/**
	 * Account login with type fixed to 0; loginThird posts to the same user.do?method=login
	 * endpoint with a caller-chosen type, so type is what tells the two kinds of login apart
	 * there.
	 */
	public void loginSelf (String username, String password, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("username", username);
		wr.setParameter("password", password);
		wr.setParameter("type", 0);
		wr.postObject(url + "user.do?method=login", 50);
	}
	
	/**
	 * Registration; only the nickname is encoded, while username and password go out as typed.
	 */
	public void reg (String username, String password, String nickname, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("username", username);
		wr.setParameter("password", password);
		wr.setParameter("nickname", ConvertUtil.encode(nickname));
		wr.postObject(url + "user.do?method=reg", 50);
	}
	
	/**
	 * Adds newsid to the user's saved items; delSave removes it again and getSaveList pages
	 * through them.
	 */
	public void save (int newsid, int userid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("news_id", newsid);
		wr.setParameter("user_id", userid);
		wr.postObject(url + "user.do?method=save", 50);
	}
	
	public void getPraiseList (int userid, int current, int pagesize, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("current", current);
		wr.setParameter("pagesize", pagesize);
		wr.setParameter("user_id", userid);
		wr.postObject(url + "user.do?method=praiselist", 50);
	}
	
	public void getMyCommentList (int userid, int current, int pagesize, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("current", current);
		wr.setParameter("pagesize", pagesize);
		wr.setParameter("user_id", userid);
		wr.postObject(url + "user.do?method=comments", 50);
	}
	
	public void getMyMessages (int userid, int current, int pagesize, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("current", current);
		wr.setParameter("pagesize", pagesize);
		wr.setParameter("user_id", userid);
		wr.postObject(url + "user.do?method=msg", 50);
	}
	
	public void getNews (int userid, int newsid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("news_id", newsid);
		wr.setParameter("user_id", userid);
		wr.postObject(url + "news.do?method=getNews", 50);
	}
	
	public void getSaveList (int userid, int current, int pagesize, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.setParameter("current", current);
		wr.setParameter("pagesize", pagesize);
		wr.postObject(url + "news.do?method=savelist", 50);
	}
	
	/**
	 * A zero to_userid or comid means the parameter is left out entirely. type depends only on
	 * to_userid: 0 when it is zero, 1 otherwise, so a nonzero comid with to_userid 0 still sends
	 * type 0. For example comment(5, 7, 0, 0, "hi", cb) sends news_id=5, from_user_id=7, the
	 * encoded content and type=0, with no to_user_id or comment_id.
	 */
	public void comment (int newsid, int userid, int to_userid, int comid, String content, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("news_id", newsid);
		wr.setParameter("from_user_id", userid);
		if (to_userid != 0) wr.setParameter("to_user_id", to_userid);
		if (comid != 0) wr.setParameter("comment_id", comid);
		wr.setParameter("content", ConvertUtil.encode(content));
		wr.setParameter("type", to_userid == 0 ? 0 : 1);
		wr.postObject(url + "comment.do?method=add", 50);
	}
	
	public void getCommentList (int userid, int newsid, int current, int pagesize, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.setParameter("news_id", newsid);
		wr.setParameter("current", current);
		wr.setParameter("pagesize", pagesize);
		wr.postObject(url + "news.do?method=comments", 50);
	}
	
	public void delComment (int userid, int commentid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.setParameter("comment_id", commentid);
		wr.postObject(url + "comment.do?method=del", 50);
	}
	
	public void delSave (int userid, int newsid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.setParameter("news_id", newsid);
		wr.postObject(url + "user.do?method=delSave", 50);
	}
	
	/**
	 * Third-party login on the same endpoint as loginSelf, identified by uuid and the caller's
	 * type; only the nickname is encoded.
	 */
	public void loginThird (String uuid, String headurl, String nickname, int type, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance (callback);
		wr.setParameter("uuid", uuid);
		wr.setParameter("headurl", headurl);
		wr.setParameter("type", type);
		wr.setParameter("nickname", ConvertUtil.encode(nickname));
		wr.postObject (url + "user.do?method=login", 50);
	}
	
	/**
	 * Uses WebRequest.upload instead of postObject, passing the context and the local path and
	 * filename of the image; user_id is set on the same request beforehand.
	 */
	public void uploadHead (int userid, String path, String filename, Context context, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.upload(context, url + "user.do?method=head", path, filename);
	}
	
	/**
	 * A report carries news_id and comment_id together in one request.
	 */
	public void warn (int userid, int newsid, int commentid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.setParameter("news_id", newsid);
		wr.setParameter("comment_id", commentid);
		wr.postObject(url + "sys.do?method=report", 50);
	}
	
	public void version (String version, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("version", version);
		wr.setParameter("type", 0);
		wr.postObject(url + "sys.do?method=version", 50);
	}
	
	public void back (int userid, String content, String email, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("user_id", userid);
		wr.setParameter("content", ConvertUtil.encode(content));
		wr.setParameter("email", email);
		wr.postObject(url + "sys.do?method=back", 50);
	}
	
	/**
	 * Posts to the fixed AppConstants.AD_URL rather than the base url, so the url given to the
	 * constructor has no effect here.
	 */
	public void ad_first (String appid, OnWebCallback callback) {
		WebRequest wr = WebRequest.newInstance(callback);
		wr.setParameter("app_id", appid);
		wr.postObject(AppConstants.AD_URL, 50);
	}

}
