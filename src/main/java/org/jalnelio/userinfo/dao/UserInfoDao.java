/*
 * Declares a user-info data access type that adds nothing to BaseDao's inherited contract.
 */
package org.jalnelio.userinfo.dao;

import org.jalnelio.db.BaseDao;

public interface UserInfoDao extends BaseDao{
	
	
}
