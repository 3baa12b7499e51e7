package db;

public class _long extends _number {

    public _long(String pField, _table pTable) {
        super(pField, pTable);
        SQLToken = new numberToken() {
            public Object StringToObject(String value) throws Exception {
                // Null text maps to a null value, and other text must parse as a long or
                // Long.valueOf throws.
                if (value == null) {
                    return null;
                } else {
                    return Long.valueOf(value);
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
