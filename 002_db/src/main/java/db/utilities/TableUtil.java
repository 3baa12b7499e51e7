package db.utilities;

import db._field;
import db._table;

import java.util.HashMap;

/**
 * _field operation utility
 */
public class TableUtil {

    /**
     * Compose a string with all field name and values in a table, it is convenient to print out for debugging.
     *
     * @param t an entity table .
     * @return String name and values of fields in a table.
     */
    public static String exportTable(_table t) {
        String res = "";
        // fieldList must be set, since looping over a null array throws NullPointerException.
        for (_field f : t.fieldList) {
            res += f.field() + "=" + f.token() + "\n";
        }
        return res;
    }

    /**
     * Fill a HashMap<String,_field> with field name and field in an entity.
     *
     * @param t entity table.
     * @return HashMap instance with all field name and field.
     */
    public static HashMap<String, _field> getMapFromTable(_table t) {
        HashMap<String, _field> tableMap = new HashMap<String, _field>();
        for (_field f : t.fieldList) {
            // Keyed by field(), so a repeated key keeps the last field.
            tableMap.put(f.field(), f);
        }
        return tableMap;
    }

    /**
     * Fill a HashMap<String,_field> with field name and field in an entity.
     *
     * @param t entity table.
     * @return HashMap instance with all field name and field.
     */
    public static HashMap<String, _field> getNameFieldMapFromTable(_table t) {
        HashMap<String, _field> tableMap = new HashMap<String, _field>();
        for (_field f : t.fieldList) {
            // Keyed by _getFieldName() rather than field(), so the two maps can differ in keys.
            tableMap.put(f._getFieldName(), f);
        }
        return tableMap;
    }

    /**
     * Clear values in an entity table, set them to null.
     *
     * @param t a table you want to clear.
     * @throws Exception in _field._setString(String value)
     */
    public static void clearTable(_table t) throws Exception {
        for (_field f : t.fieldList) {
            f._setString(null);
        }
    }

    /**
     * Load values in a table by map which field names as its keys
     *
     * @param map map with field names as its keys
     * @throws Exception in _field._setString(String value)
     */
    public static void loadTableByMap(_table t, HashMap<String, String> map) throws Exception {
        for (_field f : t.fieldList) {
            // Fields missing from the map receive null, so they are cleared rather than kept.
            f._setString(map.get(f._getFieldName()));
        }
    }

    /**
     * Load values in a table to map by map which field names as its keys
     *
     * @param map map with field names as its keys
     */
    public static void loadMapByTable(HashMap<String, String> map, _table t) throws Exception {
        for (_field f : t.fieldList) {
            // Existing entries for these names are overwritten, and other entries in the map stay.
            map.put(f._getFieldName(), f._getString());
        }
    }
}
