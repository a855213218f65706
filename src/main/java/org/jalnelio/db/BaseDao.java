package org.jalnelio.db;

import android.content.ContentValues;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库操作接口
 */
public interface BaseDao {
	/**
	 * 插入一条数据
	 * @param obj
	 * @return
	 * @throws SQLException
	 */
	public abstract int insert(Object obj) throws SQLException;
	
	/**
	 * 修改条件下的数据
	 * @param values
	 * @param whereColumns
	 * @param whereArgs
	 * @return
	 * @throws SQLException
	 */
	public abstract int update(ContentValues values, String[] whereColumns, String[] whereArgs) throws SQLException;
	
	/**
	 * 查询条件下的数据
	 * @param selectionColumns
	 * @param selectionArgs
	 * @param sortOrder
	 * @param desc
	 * @return
	 * @throws SQLException
	 */
	public abstract List<?> queryALLForCondition(String[] selectionColumns, String[] selectionArgs,String sortOrder, boolean desc) 
			throws SQLException;
	
	/**
	 * 统计条件下的数据行数
	 * @param selectionColumns
	 * @param selectionArgs
	 * @return
	 * @throws SQLException
	 */
	public abstract long queryDataCount(String[] selectionColumns, String[] selectionArgs)
			throws SQLException;
	
	/**
	 * 删除条件下的数据
	 * @param selectionColumns
	 * @param selectionArgs
	 * @return
	 * @throws SQLException
	 */
	public abstract int deleteALLForCondition(String[] selectionColumns, String[] selectionArgs) throws SQLException;
}
