/*
 * Declares a device-info data access type that adds nothing to BaseDao's inherited contract.
 */
package org.jalnelio.deviceinfo.dao;

import org.jalnelio.db.BaseDao;

public interface DeviceInfoDao extends BaseDao {

}
