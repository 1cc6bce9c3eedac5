/*
 * Provides the shared SQLite layer that each table-specific DAO extends. It opens the database
 * named by RootApplication.dictDir at schema version 19 and creates or upgrades every table. It
 * also offers helpers for plain statements, inserts, single-row, list and count queries. The query
 * helpers walk a cursor from its first row and hand each row to readRow, which builds an object
 * through the subclass's createEntity and readEntity. SQL errors are caught and printed inside the
 * helpers, so callers see only fallback results such as null, an empty or partial list, or 0.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentebex.dict.android.application.RootApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao extends SQLiteOpenHelper
{
	/**
	 * Holds the same name the constructor opens, so other code can refer to the database file
	 * without a Context.
	 */
	public static final String databaseName = RootApplication.dictDir;
	public BaseDao(Context context)
	{
		// Every subclass opens the same file at version 19. SQLiteOpenHelper calls onCreate for a
		// new file and onUpgrade when the stored version is lower, so raising this number needs a
		// matching block in onUpgrade.
		super(context, RootApplication.dictDir, null, 19);
	}
	
	public void execute(String sql, Object[] parameters)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// The binding form of execSQL rejects null arguments, so an absent array becomes an
			// empty one.
			db.execSQL(sql,  parameters == null ? new Object[0] : parameters);
		}
		catch (SQLException e)			
		{
			// A failed statement is only printed, and the method returns normally, so the caller
			// cannot tell it did not run.
			e.printStackTrace();
		}
	}

	public int insertAndGetId(String sql, Object[] parameters, String tableName)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			db.execSQL(sql,  parameters == null ? new Object[0] : parameters);
			
			// last_insert_rowid() reports the last rowid inserted on this connection, whatever the
			// table. Selecting it "from" the table repeats that value once per table row, and only
			// the first row is read.
			Cursor rs = db.rawQuery("select last_insert_rowid() from " + tableName, null);
			try
			{
				rs.moveToFirst();
				// With no result row the id falls back to 0. SQLite assigns autoincrement ids from
				// 1, so 0 never names a real row.
				if (!rs.isAfterLast())
					return rs.getInt(0);
				return 0;
			}
			finally
			{
				rs.close();
			}
		}
		catch (SQLException e)			
		{
			e.printStackTrace();
			// A failed insert also yields 0.
			return 0;
		}
	}

	/**
	 * Returns the object built from the first row only, or null when there is no row or the query
	 * raises an SQLException.
	 */
	public Object queryOne(String sql,  String[] parameters, int listType)
	{
		SQLiteDatabase db = getReadableDatabase();
		try
		{
			Cursor rs = db.rawQuery(sql, parameters);			
			try
			{
				rs.moveToFirst();
				if (!rs.isAfterLast())
				{
					// The single listType reaches readRow as a one-element array, so it chooses
					// both the entity and how it is read.
					return readRow(rs, listType);
				}
			}
			finally
			{
				rs.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Collects one object per row in cursor order; an empty result gives an empty list, never
	 * null.
	 */
	public List queryList(String sql,  String[] parameters, int... listTypes)
	{
		SQLiteDatabase db = getReadableDatabase();
		List list = new ArrayList();
		try
		{
			Cursor rs = db.rawQuery(sql, parameters);			
			try
			{
				rs.moveToFirst();
				while (!rs.isAfterLast())
				{
					// At least one list type is required, because readRow always reads
					// listTypes[0].
					list.add(readRow(rs, listTypes));	
					rs.moveToNext();
				}
			}
			finally
			{
				rs.close();
			}
		}
		catch (Exception e)
		{
			// Any exception is caught here, including ones thrown from readEntity, so the list
			// returned holds the rows read before the failure.
			e.printStackTrace();
		}
		return list;
	}
	
	// the first value picks the entity to create, an optional second one how the row is read into it
	protected Object readRow(Cursor rs, int... listTypes)
	{
		Object o = createEntity(listTypes[0]);
		// For example, types (1) give createEntity(1) and readEntity(..., 1), while types (1, 3)
		// give createEntity(1) and readEntity(..., 3).
		return readEntity(o, rs, listTypes.length >= 2 ? listTypes[1] : listTypes[0]);
	}
	
	protected abstract Object createEntity(int listType);
	
	protected abstract Object readEntity(Object o, Cursor rs, int listType);

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Counts whether a book_new table already exists in the file being created.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='book_new'"
				, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			int cnt = cursor.getInt(0);
			int version = db.getVersion();
			// A file that already has book_new but reports a version below 2 is treated as an old
			// schema: it is upgraded instead of having tables created.
			if (version < 2 && cnt > 0) {
				cursor.close();
				// An old version of 1 falls below every threshold in onUpgrade, so all of its
				// blocks run in order.
				onUpgrade(db, 1, 2);
				return;
			}
		}
		cursor.close();
		// The "if not exists" clauses let these statements run against a file that already holds
		// some of the tables.
		db.execSQL("CREATE TABLE if not exists book_new (" +
				"id integer primary key autoincrement," +
				"netid text not null," +
				"word_count integer," +
				"name text not null," +
				"author text not null," +
				"path text not null," +
				"pic text not null," +
				"readedchapter integer not null," +
				"readedpostion integer not null," +
				"isTranslate integer not null," +
				"version integer not null," +
				"readtime integer not null" +
				");");
		
		db.execSQL("create table if not exists word ("
				+ "_id integer primary key autoincrement, srcwid int, group_id integer, "
				+ "word text, meaning text, indate text)");		

		// Unlike the other tables, book_word is created without "if not exists", so this statement
		// requires that table to be absent.
		db.execSQL("CREATE TABLE book_word (" +
				"id integer primary key autoincrement," +
			 	 "book_code text not null," +
				"dict_pos integer," +
				"readedchapter integer not null," +
				"readedpostion integer not null," +
				"word text not null," +
				"start integer not null," +
				"end integer not null," +
				" createdate INTEGER default 0 " +
				");");

		db.execSQL("CREATE TABLE if not exists mark(" +
				" id integer primary key autoincrement," +
				" bookId integer not null," +
				" readedchapter integer not null," +
				" readedpostion integer not null," +
				" lineText text not null," +
				" markTime text not null) ");
		
		db.execSQL("create table if not exists searchword ("
				+ "_id integer primary key autoincrement, srcwid int,"
				+ " word text, meaning text, indate text)");

		db.execSQL("create table if not exists word_group ("
				+ "id integer primary key autoincrement, name text)");

		db.execSQL("create table if not exists note ("
				+ "id integer primary key autoincrement, nb_id integer, "
				+ "nb_title text, nb_url text, nb_type integer, "
				+ "user_id integer, user_name text, user_avatar text, "
				+ "type integer)");

		db.execSQL("CREATE TABLE if not exists character (" +
				"character_id integer primary key," +
				"character_name text ," +
				"character_chname text ," +
				"character_meaning text ," +
				"book_id integer ," +
				"updatedate integer " +
				");");// 人物

		db.execSQL("CREATE TABLE if not exists news (" +
				"gn_id integer primary key," +
				"gn_title text ," +
				"gn_url text ," +
				"gn_update_time text ," +
				"read_type integer  default 0," +
				"gnt_id integer  " +
				");");// 新闻

		db.execSQL("CREATE TABLE if not exists wordcard (" +
				"wc_id integer primary key autoincrement," +
				"user_id integer," +
				"word_pos integer," +
				"remember_times integer," +
				"next_date bigint," +
				"rem_date bigint," +
				"err_date bigint," +
				"wc_status integer," +
				"t_count integer," +
				"r_count integer," +
				"e_count integer," +
				"review_count integer default 0," +
				"wc_word text," +
				"wc_meaning text," +
				"wc_phone text," +
				"today_count integer," +
				"today_rcount integer," +
				"today_ecount integer," +
				"today_date text" +
				");");// 单词卡片

		db.execSQL("CREATE TABLE if not exists wordmean_count (" +
				"id integer primary key ," +
				"word_id integer," +
				"word text," +
				"note_count integer," +
				"book_count integer" +
				");");

		db.execSQL("CREATE TABLE if not exists wordcard_booklesson (wwb_id integer,wwb_name text,wwb_total integer,now_lesson integer);");

		db.execSQL("CREATE TABLE if not exists net_dict_down (" +
				"nd_id integer primary key," +
				"nd_type integer," +
				"nd_size integer," +
				"nd_name text," +
				"nd_code text," +
				"nd_addr text," +
				"nd_version text," +
				"update_time text," +
				"state integer);");// 在线词典

		db.execSQL("CREATE TABLE if not exists wxarticle (" +
				"a_id integer primary key," +
				"ac_id integer ," +
				"a_url text ," +
				"a_title text ," +
				"a_jpg text ," +
				"a_desc text ," +
				"a_words text ," +
				"a_date text ," +
				"read_type integer default 0 );");// wx文章

		db.execSQL("create table if not exists note_user ("
				+ "id integer primary key autoincrement, nb_id integer, "
				+ "nb_title text, word_id integer, word text)");		

		db.execSQL("create table if not exists etyma_times ("
				+ "et_id integer primary key autoincrement, user_id integer,"
				+ " remember_date bigint,"
				+ " remember_times integer,"
				+ " remember_type integer,"
				+ " src_id integer,"
				+ " r_count integer,"
				+ " e_count integer)");

		db.execSQL("create table if not exists word_times ("
				+ "wt_id integer primary key autoincrement, user_id integer,"
				+ " remember_date bigint,"
				+ " wc_word varchar(128),"
				+ " wc_meaning text,"
				+ " wc_phone varchar(128),"
				+ " remember_times integer,"
				+ " remember_type integer,"
				+ " src_id integer,"
				+ " r_count integer,"
				+ " e_count integer)");

		db.execSQL("CREATE TABLE if not exists etymacard (wc_id integer primary key autoincrement," +
				"user_id integer,src_id integer,remember_times integer default 0,next_date bigint,rem_date bigint,err_date bigint," +
				"wc_status integer,t_count integer,r_count integer,e_count integer,review_count integer default 0," +
				"today_count integer,today_rcount integer,today_ecount integer,today_date text);");// 词根卡片


        db.execSQL("CREATE TABLE if not exists etymawordremembered (ewr_id integer primary key autoincrement," +
                "word_src_id integer," +
                "etyma_src_id integer," +
                "status integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are independent and ascending, so a database at any older version runs every
		// later step in order.
		if (oldVersion < 17) {
			// ALTER TABLE ADD fails on a missing table or an existing column, so these statements
			// require wordcard to exist without the four today_* columns.
			db.execSQL("alter table wordcard add today_rcount integer");
			db.execSQL("alter table wordcard add today_ecount integer");
			db.execSQL("alter table wordcard add today_date text");
			db.execSQL("alter table wordcard add today_count integer");
			db.execSQL("create table if not exists word_times ("
					+ "wt_id integer primary key autoincrement, user_id integer,"
					+ " remember_date bigint,"
					+ " wc_word varchar(128),"
					+ " wc_meaning text,"
					+ " wc_phone varchar(128),"
					+ " remember_times integer,"
					+ " remember_type integer,"
					+ " src_id integer,"
					+ " r_count integer,"
					+ " e_count integer)");
		}
		if (oldVersion < 18) {
			db.execSQL("create table if not exists etyma_times ("
					+ "et_id integer primary key autoincrement, user_id integer,"
					+ " remember_date bigint,"
					+ " remember_times integer,"
					+ " remember_type integer,"
					+ " src_id integer,"
					+ " r_count integer,"
					+ " e_count integer)");
		}
        // For example, upgrading from 17 skips the first block, then creates etyma_times and
        // etymawordremembered.
        if(oldVersion < 19){
            db.execSQL("CREATE TABLE if not exists etymawordremembered (ewr_id integer primary key autoincrement," +
                    "word_src_id integer," +
                    "etyma_src_id integer," +
                    "status integer);");
        }
	}

	/**
	 * The callback returns true to commit its work and false to roll it back.
	 */
	public interface Transaction
	{
		public boolean run(BaseDao baseDao);
	}
	
	/**
	 * Returns the callback's result, or false when it throws; in both failure cases the work is
	 * rolled back.
	 */
	public boolean runInTransaction(Transaction transaction)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Calls made through the passed DAO use this helper's writable database, so they join
			// the transaction. Those helpers swallow SQL errors, so the callback must return false
			// itself to undo work after a failed statement.
			boolean result = transaction.run(this);
			if (result)
				db.setTransactionSuccessful();
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// endTransaction commits only if setTransactionSuccessful was called; otherwise it
			// rolls back.
			db.endTransaction();
		}
		return false;
	}
	
	/**
	 * Reads the first column of the first row as an int, such as the value of count(*). It returns
	 * 0 when there is no row or the query raises an SQLException.
	 */
	public int queryCount(String sql, String[] parameters)
	{
		SQLiteDatabase db = getReadableDatabase();
		try
		{
			Cursor rs = db.rawQuery(sql, parameters);			
			try
			{
				rs.moveToFirst();
				if (!rs.isAfterLast())
				{
					return rs.getInt(0);
				}
			}
			finally
			{
				rs.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return 0;		
	}
	
}
