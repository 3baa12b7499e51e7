package db;

public class _long extends _number {

    public _long(String pField, _table pTable) {
        super(pField, pTable);
        SQLToken = new numberToken() {
            public Object StringToObject(String value) throws Exception {
                // Null or empty text maps to a null value, and other text must be a whole number
                // ("12345" or "12345.0"), or it throws.
                if (value == null || value.isEmpty()) {
                    return null;
                } else {
                    return new java.math.BigDecimal(value).longValueExact();
                }
            }
        };
    }

	public Long value() {
		return value == null ? null : Long.valueOf(((Number)value).longValue());
	}

	public void value(Long pValue) {
		value = pValue;
	}
	
}
