/*
 * A numeric column whose string parsing yields a Float. value() narrows any stored Number to a
 * float.
 */
package db;

public class _float extends _number {
    public _float(String pField, _table pTable) {
        super(pField, pTable);
        this.SQLToken =  new numberToken() {
            @Override
            public Object StringToObject(String s) throws Exception {
                if (s == null) {
                    return null;
                }
                return Float.valueOf(s);
            }
        };
    }
    
    @Override
    public Float value() {
        return this.value == null ? null : ((Number) this.value).floatValue();
    }
    
    public void value(Float pValue) {
        this.value = pValue;
    }
}
