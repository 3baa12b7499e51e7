/*
 * Provides a paged, editable table whose rows live on a remote server reached over a URL, behind
 * an interface that table views can program against. Each remote operation opens its own
 * connection, writes one serialized HashMap naming the user, action and table, and reads back one
 * HashMap through a deserialization filter. The constructor fetches the row count and the column
 * header first. getBuffer then pulls a window of rows through getPage and caches it in buffer,
 * which updateRec patches locally after the server accepts an update.
 */
package welrania.gui;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Row maps are keyed by absolute row index, and each row lists its values in header order; every
 * method may throw, and implementations use that to report remote or unsupported failures.
 */
public interface TableSource {
    public TreeMap<Integer,ArrayList<String>> getBuffer( int idx,int size, boolean isReload )throws Exception;
    public TreeMap<Integer,ArrayList<String>> getPage( int idx,int size )throws Exception;
    public ArrayList<String> getHeader()throws Exception;
    public void sortByColumn(String colName )throws Exception;
    public int searchColumn(String colName, String key)throws Exception;
    public ArrayList<String> searchColumnList(String colName,String value ) throws Exception;
    public ArrayList<HashMap<String,String>> searchColumnMap(String colName,String value ) throws Exception ;
    public void updateRec(HashMap<String,String> rec, int idx )throws Exception;
    public void insertRec(HashMap<String,String> rec, int idx )throws Exception;
    public void deleteRec(int idx )throws Exception;
    public int getTotalRows()throws Exception;
    public void reCountTable()throws Exception;
        
    public  static class DefaultsTableSource implements TableSource{
        /**
         * Last window fetched by getBuffer, keyed by absolute row index; it stays null until the
         * first fetch.
         */
        public TreeMap<Integer,ArrayList<String>> buffer  ;
        public ArrayList<String> header;
        public String tableName;
        public String url ;
        public String userId;
        public String fileId;
        /**
         * Server row count, refreshed only by the constructor and reCountTable, so inserts and
         * deletes do not change it on their own.
         */
        public int totalRec;
        /**
         * Exclusive end row of the last fetched window (beginPtr + size); it is 0 before any
         * fetch.
         */
        public int eofPoint = 0;
        /**
         * The reply may only contain classes from java.lang, java.util and java.math; the trailing
         * !* rejects every other class during readObject.
         */
        private static final ObjectInputFilter RESPONSE_FILTER =
                ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;!*");
        /**
         * Call only after the request map has been written and flushed, because obtaining the
         * input stream completes the request; the filter is installed before any readObject, so it
         * governs every object in the reply.
         */
        private static ObjectInputStream openReader(URLConnection conn) throws IOException {
            ObjectInputStream rd = new ObjectInputStream( conn.getInputStream() );
            rd.setObjectInputFilter(RESPONSE_FILTER);
            return rd;
        }
        public DefaultsTableSource(String pTbName,String pFileId, String pUserId,String pUrl)throws Exception{
            tableName = pTbName;
            userId = pUserId;
            fileId = pFileId;
            url = pUrl;
            // Both round trips run here, so a server that cannot be reached makes construction
            // throw instead of yielding a source without a count or header.
            totalRec = getCount();
            header = createHeader();
        }
        public void reCountTable()throws Exception{
            totalRec = getCount();
        }
        private int getCount() throws Exception{
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__COUNT__");
            paraMap.put("__TABLE_NAME__",tableName);
            paraMap.put("file_id", fileId);
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            // Listing wr in the try closes both streams once the single reply object has been
            // read, even though wr was opened before the block.
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            // Casting through Number accepts either an Integer or a Long count; a reply without
            // __COUNT__ makes intValue throw NullPointerException.
            return ((Number) resMap.get("__COUNT__")).intValue();
        }
        private ArrayList<String> createHeader()throws Exception{
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__GET_HEADER__");
            paraMap.put("__TABLE_NAME__",tableName);
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            ArrayList<String> res = new ArrayList<>();
            String s = null; int i =0; 
            // Column names arrive under keys "0", "1", "2" and so on, and reading stops at the
            // first missing key; a reply holding "0", "1" and "3" yields only the first two names.
            while  ( (s=(String)resMap.get(""+i))!=null ){
                res.add(s); i++;
            }
            return res;
        }
        
        public TreeMap<Integer,ArrayList<String>> getPage( int idx,int size ) throws Exception{
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__GET_PAGE__");
            paraMap.put("__PAGE_SIZE__", size);
            paraMap.put("__INDEX__", idx);
            paraMap.put("__TABLE_NAME__",tableName);
            paraMap.put("file_id", fileId);
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            
            TreeMap<Integer,ArrayList<String>> treeMap = new TreeMap<>();
            ArrayList<String> tmpVect = null;
            // For idx 40 and size 10, keys "40" through "49" are looked up; rows the server did
            // not send are skipped, so the map can hold fewer than size entries but keeps absolute
            // row numbers as keys.
            for ( int i= idx; i<idx+size; i++) {
                if ( (tmpVect = (ArrayList<String>)resMap.get(""+i))!=null) treeMap.put(i,tmpVect );
            }
            return treeMap;            
        }
        
        @Override
        public TreeMap<Integer,ArrayList<String>> getBuffer( int idx,int size , boolean isReload) throws Exception{             
            // The window is centred on idx and clamped at row 0: idx 50 with size 20 gives
            // beginPtr 40 (rows 40 to 59), while idx 5 gives beginPtr 0.
            int beginPtr = Math.max(0, idx - size/2 );
            // The cache is reused only when isReload is false and the previous window end lies
            // past the last row but before the new window end. With totalRec 100 and size 20, idx
            // 100 fetches rows 90 to 109 and sets eofPoint to 110. A later idx 105 gives an end of
            // 115, and since 110 is above 100 and below 115, the cached rows are returned.
            if ( eofPoint>totalRec &&  eofPoint< beginPtr + size && !isReload  ) return buffer;
            eofPoint =beginPtr + size;
            buffer = getPage(beginPtr,size);
            return buffer;
        }
        
        @Override
        public ArrayList<String> getHeader() throws Exception{
            return header;
        }        
        @Override
        public void sortByColumn(String colName )throws Exception{
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__SORT_BY_COLUMN__");
            paraMap.put("file_id", fileId);
            paraMap.put("__TABLE_NAME__", tableName);
            paraMap.put("__COLUMN_NAME__", colName);
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            // The sort happens on the server, and buffer is left as it was; comparing from the
            // literal side also treats a missing __RESULT__ as failure.
            if (!"__SUCCEED__".equals(resMap.get("__RESULT__")) )
                throw  new Exception("Sorting column "+ colName+ " failed!!");
        }
        
        /**
         * This and the two list and map search variants throw unconditionally, so this source
         * offers no search.
         */
        @Override
        public int searchColumn( String colName, String key) throws Exception {
            throw  new Exception("Search function is not implement!!");
        }
        
        @Override
        public ArrayList<String> searchColumnList(String colName,String value ) throws Exception {
            throw  new Exception("Search function is not implement!!");
        }
        
        @Override
        public ArrayList<HashMap<String,String>> searchColumnMap(String colName,String value ) throws Exception {
            throw  new Exception("Search function is not implement!!");
        }        
        
        @Override
        public void updateRec( HashMap<String,String> rec, int idx)throws Exception {
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__UPDATE__");
            paraMap.put("file_id", fileId);
            paraMap.put("__TABLE_NAME__", tableName);
            paraMap.put("row", idx);
            paraMap.put("__RECORD__", rec);
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            if (!"__SUCCEED__".equals(resMap.get("__RESULT__")) )
                throw  new Exception("Update failed!!");
            //update buffer
            ArrayList<String> tmpVect = new ArrayList<>();
            // The cached row is rebuilt in header order from rec; a column absent from rec becomes
            // a null entry. The write happens only after the server reports success.
            for (String name:header) tmpVect.add(rec.get(name));
            buffer.put(idx, tmpVect);
        }
        
        @Override
        public void insertRec( HashMap<String,String> rec, int idx)throws Exception {
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__INSERT__");
            paraMap.put("file_id", fileId);
            paraMap.put("__TABLE_NAME__", tableName);
            paraMap.put("row", idx);
            paraMap.put("__RECORD__", rec);
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            // Neither buffer nor totalRec is changed here, so the inserted row only shows after
            // reCountTable and a getBuffer call with isReload set to true.
            if (!"__SUCCEED__".equals(resMap.get("__RESULT__")) )
                throw  new Exception("Insert failed!!");
            
        }
        
        @Override
        public void deleteRec( int idx )throws Exception {
            URLConnection conn = new URL(url).openConnection();
            conn.setDoOutput(true);
            ObjectOutputStream wr = new ObjectOutputStream(conn.getOutputStream());
            HashMap< String,Object> paraMap = new HashMap<>();
            paraMap.put("__USER_ID__", userId);
            paraMap.put("__ACTION__", "__DELETE__");
            paraMap.put("file_id", fileId);
            paraMap.put("__TABLE_NAME__", tableName);
            paraMap.put("row", idx);
            
            wr.writeObject( paraMap );
            wr.flush();
            HashMap< String,Object> resMap;
            try (wr; ObjectInputStream  rd  = openReader( conn )) {
                resMap = ( HashMap< String,Object>)rd.readObject();
            }
            // As with insertRec, the cached rows and the row count keep their old values after a
            // successful delete.
            if (!"__SUCCEED__".equals(resMap.get("__RESULT__")) )
                throw  new Exception("Delete failed!!");            
        }
        
        /**
         * Returns the cached count without contacting the server.
         */
        public int getTotalRows() throws Exception{
            return totalRec;
        }
    }
}
