/*
 * Lazily created single holder of the API implementations. The first getInstance call builds the
 * helper, which constructs every DAO field once, and each getter then returns that same object for
 * the life of the process.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.dao.impl.ComplainDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.ConfigDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.ContactDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.ForumDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.GroupDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.InteractiveDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.MemberDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.NearbyDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.TopicDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.UploadDownloadDaoImpl;
import com.pelvano.palmwenzhou.dao.impl.UserDaoImpl;

/**
 * 接口集合（单例）
 */
public class CollectionHelper {

	/**
	 * Created on the first request and never reset.
	 */
	private static CollectionHelper instance;

	/**
	 * Each DAO is built once per helper, with no arguments, when the helper is constructed.
	 */
	private UserDao userDao = new UserDaoImpl();
	private ConfigDao configDao = new ConfigDaoImpl();
	private ContactDao contactDao = new ContactDaoImpl();
	private GroupDao groupDao = new GroupDaoImpl();
	private MemberDao memberDao = new MemberDaoImpl();
	private ForumDao forumDao = new ForumDaoImpl();
	private TopicDao topicDao = new TopicDaoImpl();
	/**
	 * Typed as UploadDownloadDao, not as the UploadDao interface.
	 */
	private UploadDownloadDao uploadDao = new UploadDownloadDaoImpl();
	private NearbyDao nearbyDao = new NearbyDaoImpl();
	private InteractiveDao interactiveDao = new InteractiveDaoImpl();
	private ComplainDao complainDao = new ComplainDaoImpl();

	/**
	 * synchronized, so two threads making the first call at the same time cannot build two helpers
	 * with separate DAO sets.
	 */
	public static synchronized CollectionHelper getInstance() {
		if (instance == null) {
			instance = new CollectionHelper();
		}
		// Every caller gets the same helper, so the DAO objects are shared across screens.
		return instance;
	}

	/** 用户（登录、注册） */
	public UserDao getUserDao() {
		return userDao;
	}

	/** 配置、版本 */
	public ConfigDao getConfigDao() {
		return configDao;
	}

	/** 好友 */
	public ContactDao getContactDao() {
		return contactDao;
	}

	/** 群组 */
	public GroupDao getGroupDao() {
		return groupDao;
	}

	/** 会员信息 */
	public MemberDao getMemberDao() {
		return memberDao;
	}

	/** 论坛 */
	public ForumDao getForumDao() {
		return forumDao;
	}

	/** 话题 */
	public TopicDao getTopicDao() {
		return topicDao;
	}

	/** 文件上传、下载 */
	public UploadDownloadDao getUploadDao() {
		return uploadDao;
	}

	/** 附近 */
	public NearbyDao getNearbyDao() {
		return nearbyDao;
	}

	/** 朋友圈 */
	public InteractiveDao getInteractiveDao() {
		return interactiveDao;
	}

	/** 投诉 */
	public ComplainDao getComplainDao() {
		return complainDao;
	}
}
