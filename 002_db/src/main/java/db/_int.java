/*
 * An integer column. Parsing treats an empty string as null and goes through
 * BigDecimal.intValueExact, so "42" and "42.0" give 42, while "4.5" or a value outside int range
 * throws ArithmeticException.
 */
package db;

public class _int extends _number {
    public _int(String pField, _table pTable) {
        super(pField, pTable);
        this.SQLToken =  new numberToken() {
            @Override
            public Object StringToObject(String s) throws Exception {
                if (s == null || s.isEmpty()) {
                    return null;
                }
                
                return new java.math.BigDecimal(s).intValueExact();
            }
        };
    }
    
    @Override
    public Integer value() {
        // Whatever Number was stored, for example a Long read back from JDBC, is narrowed with
        // intValue.
        return this.value == null ? null : ((Number) this.value).intValue();
    }
    
    public void value(Integer pValue) {
        this.value = pValue;
    }
}
