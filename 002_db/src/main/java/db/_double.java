/*
 * A numeric column whose string parsing yields a Double. value() converts whatever Number is
 * stored to a double.
 */
package db;

public class _double extends _number {
    public _double(String pField, _table pTable) {
        super(pField, pTable);
        // An anonymous numberToken that overrides only parsing; literal rendering is inherited.
        this.SQLToken =  new numberToken() {
            @Override
            public Object StringToObject(String s) throws Exception {
                if (s == null) {
                    return null;
                }
                
                return Double.valueOf(s);
            }
        };
    }
    
    @Override
    public Double value() {
        return this.value == null ? null : ((Number) this.value).doubleValue();
    }
    
    public void value(Float pValue) {
        this.value = pValue;
    }
}
