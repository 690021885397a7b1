/*
 * Turns region, brand-model and name-value ids into display names, codenames or Cursors by running
 * LookupDao queries in private AsyncTasks and blocking on get(), so each public method returns
 * synchronously on the caller's thread. Failures are swallowed: name methods fall back to a fixed
 * text or an empty string, and Cursor methods return null. Callers must close the Cursors they
 * receive, while the name methods close the ones they open themselves.
 */
package app.listing;

import android.database.Cursor;
import android.os.AsyncTask;

public class NameResolver {
	public NameResolver() {}
	
	/**
	 * Returns up to three levels joined by the separator, farthest ancestor first; an interrupted
	 * or failed task gives the fallback text, while an id of -1 or an unknown id gives an empty
	 * string.
	 */
	public String getRegionChainName(int regionid) {
		try {
			return new RegionChainNameTask().execute(Integer.valueOf(regionid)).get();
		}
		catch (Exception e) {
		}
		
		return "نامشخص";
	}
	
	/**
	 * Cursor over the regions whose regionid equals this id, sorted by name, or null on failure.
	 */
	public Cursor queryRegionIdCursor(int regionid) {
		try {
			return new RegionIdQueryTask().execute(Integer.valueOf(regionid)).get();
		}
		catch (Exception e) {}
		
		return null;
	}
	
	public String getRegionName(int regionid) {
		Cursor cursor = null;
		String name = "نامشخص";
		
		try {
			cursor = new RegionQueryTask().execute(Integer.valueOf(regionid)).get();
			
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				
				// Only the first row is read; the query matches the unique _id, so there is at
				// most one.
				name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			}
		}
		catch (Exception e) {
			if (cursor != null)
				cursor.close();
			
			return "نامشخص";
		}
		catch (Throwable e) {
			if (cursor != null)
				cursor.close();
			
			return "نامشخص";
		}
		
		if (cursor != null)
			cursor.close();
		
		return name;
	}
	
	/**
	 * Single-row cursor by region _id, or null on failure; the caller reads and closes it.
	 */
	public Cursor queryRegionCursor(int regionid) {
		try {
			return new RegionQueryTask().execute(Integer.valueOf(regionid)).get();
		}
		catch (Exception e) {}
		
		return null;
	}
	
	public String getBrandModelName(int brandmodelid) {
		try {
			return new BrandModelNameTask().execute(Integer.valueOf(brandmodelid)).get();
		}
		catch (Exception e) {
		}
		
		return "نامشخص";
	}
	
	/**
	 * Cursor over the brandmodel rows whose brandmodelid equals this id, sorted by name, or null
	 * on failure.
	 */
	public Cursor queryBrandModelIdCursor(int brandmodelid) {
		try {
			return new BrandModelIdQueryTask().execute(Integer.valueOf(brandmodelid)).get();
		}
		catch (Exception e) {}
		
		return null;
	}
	
	public Cursor queryBrandModelCursor(int brandmodelid) {
		try {
			return new BrandModelQueryTask().execute(Integer.valueOf(brandmodelid)).get();
		}
		catch (Exception e) {}
		
		return null;
	}
	
	/**
	 * Walks up the brandmodel chain and returns the codename of the last row reached before parent
	 * id 10 or a missing row. Example: 42 (codename x, parent 7) then 7 (codename y, parent 10)
	 * returns y; starting at 10 returns unknown without a query. The loop ends only on id 10 or a
	 * missing row.
	 */
	public String getCodename(int brandmodelid) {
		String codename = "unknown";
		int current_bmid = brandmodelid;
		Cursor cursor = null;
		
		try {
			while (current_bmid != 10) {
				// The previous step's cursor is closed before the next query replaces it.
				if (cursor != null)
					cursor.close();
				cursor = new BrandModelQueryTask().execute(Integer.valueOf(current_bmid)).get();
				
				// No row for this id ends the walk and keeps the codename found so far.
				if ((cursor == null) || (cursor.getCount() <= 0))
					break;
						
				cursor.moveToFirst();
		
				current_bmid = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodelid"));
				codename = cursor.getString(cursor.getColumnIndexOrThrow("codename"));
			}
		}
		catch (Exception e) {
			if (cursor != null)
				cursor.close();
			
			// On failure the codename found so far is returned, not the fallback text.
			return codename;
		}
		catch (Throwable e) {
			if (cursor != null)
				cursor.close();
			
			return codename;
		}
		
		if (cursor != null)
			cursor.close();
		
		return codename;
	}
	
	/**
	 * Looks a namevalue up by _id alone, with no chain, returning the fallback text when no row
	 * exists.
	 */
	public String getNameValueName(int namevalueid) {
		String name = "نامشخص";
		Cursor cursor = null;
		
		try {
			cursor = new NameValueQueryTask().execute(Integer.valueOf(namevalueid)).get();
			
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				
				name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			}
		}
		catch (Exception e) {
			if (cursor != null)
				cursor.close();
			
			return "نامشخص";
		}
		catch (Throwable e) {
			if (cursor != null)
				cursor.close();
			
			return "نامشخص";
		}
		
		if (cursor != null)
			cursor.close();
		
		return name;
	}
	
	/**
	 * Builds the region chain text. Example: region 5 named A, with parent 3 named B whose parent
	 * id is 1, gives B, the separator, then A; the walk stops when a parent id is 0 or 1 and never
	 * goes past the third level.
	 */
	private class RegionChainNameTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... integers) {
			LookupDao dao = new LookupDao();
			
			String region_name = "";
			Cursor cursor = null;
			
			// Null or -1 means no region, so nothing is queried.
			if ((integers[0] == null) || (integers[0] == -1))
			{
				return region_name;
			}
			
			cursor = dao.queryRegion(integers[0]);
			
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				
				region_name 			= cursor.getString(cursor.getColumnIndexOrThrow("name"));
				
				int regionid					= cursor.getInt(cursor.getColumnIndexOrThrow("regionid"));
				
				if ((regionid != 0) && (regionid != 1)) {
					cursor.close();
					cursor = dao.queryRegion(regionid);
							
					if ((cursor != null) && (cursor.getCount() > 0)) {
						cursor.moveToFirst();
						
						region_name = cursor.getString(cursor.getColumnIndexOrThrow("name")) + "، " + region_name;
						// The second-level row's own parent id decides whether a third level is
						// added.
						regionid				= cursor.getInt(cursor.getColumnIndexOrThrow("regionid"));
						
						if ((regionid != 0) && (regionid != 1)) {
							cursor.close();
							cursor = dao.queryRegion(regionid);
							
							cursor.moveToFirst();
							
							if (cursor.getCount() > 0)
								region_name = cursor.getString(cursor.getColumnIndexOrThrow("name")) + "، " + region_name;
						}
					}
				}
			}
			
			// Each earlier cursor in the chain is closed before it is replaced; the last one here.
			if ((cursor != null) && (cursor.isClosed() == false))
				cursor.close();
						
			return region_name;
		}
		
		@Override
		protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	/**
	 * The query runs on the executor thread; the returned Cursor is then read on the thread that
	 * called get().
	 */
	private class RegionIdQueryTask extends AsyncTask<Integer, Void, Cursor> {
		@Override
        protected Cursor doInBackground(Integer... integers) {
			LookupDao dao = new LookupDao();
			
            return dao.queryRegionById(integers[0]);
        }
		
		@Override
		protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	private class RegionQueryTask extends AsyncTask<Integer, Void, Cursor> {
		@Override
        protected Cursor doInBackground(Integer... integers) {
			LookupDao dao = new LookupDao();
			
            return dao.queryRegion(integers[0]);
        }
		
		@Override
		protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	/**
	 * Same three-level walk as RegionChainNameTask, but over brandmodel and stopping at parent id
	 * 0 or 10.
	 */
	private class BrandModelNameTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... integers) {
			LookupDao dao 	= new LookupDao();
			
			String bm_name 	= "";
			Cursor cursor 	= null;
			
			if ((integers[0] == null) || (integers[0] == -1))
			{
				return bm_name;
			}
			
			cursor = dao.queryBrandModel(integers[0]);
			
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				
				bm_name 				= cursor.getString(cursor.getColumnIndexOrThrow("name"));
				
				int brandmodelid	= cursor.getInt(cursor.getColumnIndexOrThrow("brandmodelid"));
				
				if ((brandmodelid != 0) && (brandmodelid != 10)) {
					cursor.close();
					cursor = dao.queryBrandModel(brandmodelid);
					
					if ((cursor != null) && (cursor.getCount() > 0)) {
						cursor.moveToFirst();
						
						bm_name = cursor.getString(cursor.getColumnIndexOrThrow("name")) + "، " + bm_name;
						
						brandmodelid = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodelid"));
						
						if ((brandmodelid != 0) && (brandmodelid != 10)) {
							cursor.close();
							cursor = dao.queryBrandModel(brandmodelid);
							
							cursor.moveToFirst();
							
							if (cursor.getCount() > 0)
								bm_name = cursor.getString(cursor.getColumnIndexOrThrow("name")) + "، " + bm_name;
						}					
					}
				}
			}
			
			if ((cursor != null) && (cursor.isClosed() == false))
				cursor.close();
						
			return bm_name;
		}
		
		@Override
		protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	private class BrandModelIdQueryTask extends AsyncTask<Integer, Void, Cursor> {
		@Override
        protected Cursor doInBackground(Integer... integers) {
			LookupDao dao = new LookupDao();
			
            return dao.queryBrandModelById(integers[0]);
        }
		
		@Override
		protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	private class BrandModelQueryTask extends AsyncTask<Integer, Void, Cursor> {
		@Override
        protected Cursor doInBackground(Integer... integers) {
			LookupDao dao = new LookupDao();
			
            return dao.queryBrandModel(integers[0]);
        }
		
		@Override
		protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	private class NameValueQueryTask extends AsyncTask<Integer, Void, Cursor> {
		@Override
        protected Cursor doInBackground(Integer... integers) {
			LookupDao dao = new LookupDao();
			
            return dao.queryNameValue(integers[0]);
        }
		
		@Override
		protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }
	}
}
