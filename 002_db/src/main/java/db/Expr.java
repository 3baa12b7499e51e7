/*
 * Builds the trailing part of a SQL statement: a WHERE condition, one GROUP BY or ORDER BY clause,
 * and a LIMIT. Each part is a tree of small token objects that render themselves to text. The
 * constructors and the and/or/match methods replace the condition token with a new node that wraps
 * the old one, so chained calls nest to the left. groupBy and orderBy share one slot, so the later
 * call wins, and limit fills a third slot. Nothing is rendered until toSQLString walks the three
 * slots, so the builder can keep changing until then.
 */
package db;

public class Expr {
    /**
     * Condition tree placed after WHERE; null means no WHERE clause is emitted.
     */
    _expressToken token;
    /**
     * Holds either the GROUP BY or the ORDER BY node; calling groupBy after orderBy, or the
     * reverse, overwrites the earlier one.
     */
    _expressToken tailToken;
    _expressToken extraToken;
    
    /**
     * An empty condition, so toSQLString emits no WHERE; useful when only ordering or a limit is
     * wanted.
     */
    public Expr() {
        this.token = null;
    }
    
    /**
     * A single field, rendered through the field's alias().
     */
    public Expr(_field f) {
        this.token = new _fieldToken(f);
    }
        
    /**
     * Raw text inserted as-is, with no quoting.
     */
    public Expr(String s) {
        this.token = new _stringToken(s);
    }
    
    /**
     * Field, operator, field comparison, such as a join condition; _field.equal(_field) and
     * similar methods build their clauses here.
     */
    public Expr(_field f1, String s, _field f2) {
        this.token = new _clauseToken(new _fieldToken(f1), new _stringToken(s), new _fieldToken(f2));
    }
    
    /**
     * Field, operator, then an already-rendered value string; _field's comparison methods pass in
     * the literal produced by the field's token(o).
     */
    public Expr(_field f, String s, String v) {
        this.token = new _clauseToken(new _fieldToken(f), new _stringToken(s), new _stringToken(v));
    }
    
    /**
     * Builds an AND of equality tests from every field of t that has a non-null value. The first
     * loop skips fields that are null or have no value, so the first match becomes the root and no
     * leading " AND " appears. It throws if no field has a value. For fields id=5, name unset,
     * age=30 the result is id = 5 AND age = 30, with names rendered by alias().
     */
    public Expr(_table t) throws Exception {
        int i = 0;
        while (t.fieldList.length > i && (t.fieldList[i] == null || t.fieldList[i].value == null)) {
            i++;
        }
        if (i >= t.fieldList.length) {
            throw new Exception("Table "+t.table()+" has no any value as a key when call 'Expr(_table t)'!!");
        }
        // Reuses the token from equal(), so the value is quoted according to the field's type.
        this.token = t.fieldList[i].equal(t.fieldList[i].value).token;
        i++;
        while (i < t.fieldList.length) {
            if (t.fieldList[i] != null && t.fieldList[i].value != null) {
                this.token = new _clauseToken(this.token, new _stringToken(" AND "), t.fieldList[i].equal(t.fieldList[i].value).token);
            }
            i++;
        }
    }
    
    /**
     * Appends raw text without brackets, so SQL precedence applies: a AND b followed by or("c")
     * reads as (a AND b) OR c.
     */
    public Expr or(String cond) {
        this.token = new _clauseToken(this.token, new _stringToken(" OR "), new _stringToken(cond));
        
        return this;
    }
    
    /**
     * Brackets both sides so the existing condition and cond keep their own grouping, giving ( x
     * AND y ) OR ( z ).
     */
    public Expr orWithBrackets(Expr cond) {
        this.token = new _clauseToken(new _bracketsToken(this.token), new _stringToken(" OR "), new _bracketsToken(cond.token));
        
        return this;
    }
    
    /**
     * Takes only cond's condition tree; cond's GROUP BY, ORDER BY and LIMIT slots are not carried
     * over.
     */
    public Expr or(Expr cond) {
        this.token = new _clauseToken(this.token, new _stringToken(" OR "), cond.token);
        
        return this;
    }
    
    /**
     * Same as or(String), with AND and no brackets.
     */
    public Expr and(String cond) {
        this.token = new _clauseToken(this.token, new _stringToken(" AND "), new _stringToken(cond));
        
        return this;
    }
    
    public Expr and(Expr cond) {
        this.token = new _clauseToken(this.token, new _stringToken(" AND "), cond.token);
        
        return this;
    }
    
    /**
     * Brackets both sides, like orWithBrackets.
     */
    public Expr andWithBrackets(Expr cond) {
        this.token = new _clauseToken(new _bracketsToken(this.token), new _stringToken(" AND "), new _bracketsToken(cond.token));
        
        return this;
    }
    
    /**
     * Replaces the whole condition with a full-text MATCH and discards anything built so far, so
     * it must come before and/or calls.
     */
    public Expr match(_field f, String against) throws Exception {
        this.token = new _matchToken(f, against);
        
        return this;
    }
    
    /**
     * Same as match, with the modifier placed inside AGAINST(...).
     */
    public Expr match_in_boolean_mode(_field f, String against) throws Exception {
        this.token = new _matchToken(f, against, " IN BOOLEAN MODE");
        
        return this;
    }
    
    public Expr groupBy(_field f) {
        this.tailToken = new _groupByToken(f);
        
        return this;
    }
    
    public Expr groupBy(_field[] fList) {
        this.tailToken = new _groupByToken(fList);
        
        return this;
    }
    
    /**
     * Ascending order; ascending is written by leaving out DESC.
     */
    public Expr orderBy(_field f) {
        this.tailToken = new _orderByToken(f, false);
        
        return this;
    }
    
    public Expr orderBy(_field f, boolean isDESC) {
        this.tailToken = new _orderByToken(f, isDESC);
        
        return this;
    }
    
    public Expr orderBy(_field[] fList) {
        this.tailToken = new _orderByToken(fList, false);
        
        return this;
    }
    
    public Expr orderBy(_field[] fList, boolean isDESC) {
        this.tailToken = new _orderByToken(fList, isDESC);
        
        return this;
    }
    
    /**
     * Flags pair with fields by position, so isDESC needs at least as many entries as fList.
     */
    public Expr orderBy(_field[] fList, boolean[] isDESC) {
        this.tailToken = new _orderByToken(fList, isDESC);
        
        return this;
    }
    
    /**
     * Offset 0, so limit(10) renders " LIMIT 0, 10".
     */
    public Expr limit(long num) {
        this.extraToken = new _limitByToken(0, num);
        
        return this;
    }
    
    public Expr limit(long index, long num) {
        this.extraToken = new _limitByToken(index, num);
        
        return this;
    }
    
    /**
     * The output starts with a space so it can be appended directly after a table name. The order
     * is WHERE, then GROUP BY or ORDER BY, then LIMIT. For example, condition x = 1, a descending
     * order on x and limit(5) give " WHERE x = 1 ORDER BY x DESC LIMIT 0, 5".
     */
    public String toSQLString() {
        StringBuilder selectString = new StringBuilder();
        if (this.token != null) {
            selectString.append(" WHERE ").append(this.token.getExpress());
        }
        if (this.tailToken != null) {
            selectString.append(this.tailToken.getExpress());
        }
        if (this.extraToken != null) {
            selectString.append(this.extraToken.getExpress());
        }
        
        return selectString.toString();
    }
    
    /**
     * Each node renders its own fragment on demand. The node classes are inner classes, so each
     * one is created through an Expr instance.
     */
    public interface _expressToken {
        public String getExpress();
    }
    
    public class _stringToken implements _expressToken {
        String token;
        
        public _stringToken(String pToken) {
            this.token = pToken;
        }
        
        public String getExpress() {
            return this.token;
        }
    }
    
    /**
     * The alias is read at render time, so an alias assigned later, for example by TableJoin,
     * still appears in the output.
     */
    public class _fieldToken implements _expressToken {
        _field token;
        
        public _fieldToken(_field pToken) {
            this.token = pToken;
        }
        
        public String getExpress() {
            return this.token.alias();
        }
    }
    
    /**
     * Concatenates the parts with no spacing of its own, so operator strings carry their own
     * spaces, such as " AND " and " = ".
     */
    public class _clauseToken implements _expressToken {
        _expressToken operan1;
        _expressToken operan2;
        _expressToken op;
        
        public _clauseToken(_expressToken pOperan1, _expressToken pOp, _expressToken pOperan2) {
            this.operan1 = pOperan1;
            this.operan2 = pOperan2;
            this.op = pOp;
        }
        
        public String getExpress() {
            return this.operan1.getExpress() + this.op.getExpress() + this.operan2.getExpress();
        }
    }
    
    public class _bracketsToken implements _expressToken {
        _expressToken op;
        
        public _bracketsToken(_expressToken pOp) {
            this.op = pOp;
        }
        
        public String getExpress() {
            return " ( " + this.op.getExpress() + " ) ";
        }
    }
    
    public class _matchToken implements _expressToken {
        _field f;
        String against;
        String modifier;
        
        public _matchToken(_field pf, String pAgainst) {
            this(pf, pAgainst, "");
        }
        
        public _matchToken(_field pf, String pAgainst, String pModifier) {
            this.against = pAgainst;
            this.f = pf;
            this.modifier = pModifier;
        }
        
        public String getExpress() {
            // Backslashes are doubled before quotes are doubled, so neither escape is escaped
            // again; it's becomes it''s. A null search text renders as ''.
            String text = (this.against == null) ? "" : this.against.replace("\\", "\\\\").replace("'", "''");
            return " MATCH("+this.f.alias()+") AGAINST('"+text+"'"+this.modifier+")";
        }
    }
    
    public class _groupByToken implements _expressToken {
        _field[] fList;
        
        public _groupByToken(_field pf) {
            this.fList = new _field[] {pf};
        }
        
        public _groupByToken(_field[] pf) {
            this.fList = pf;
        }
        
        /**
         * The separator tag starts empty and becomes ", " after the first field, so fields a and b
         * give " GROUP BY a, b".
         */
        public String getExpress() {
            StringBuilder tag = new StringBuilder();
            StringBuilder sb = new StringBuilder();
            
            sb.append(" GROUP BY ");
            tag.replace(0, tag.length(), "");
            for (_field f:fList) {
                sb.append(tag).append(f.alias());
                tag.replace(0, tag.length(), ", ");
            }
            
            return sb.toString();
        }
    }
    
    public class _orderByToken implements _expressToken {
        _field[] fList;
        boolean[] isDESC;
        
        public _orderByToken(_field pf, boolean pIsDESC) {
            this.fList = new _field[] {pf};
            this.isDESC = new boolean[] {pIsDESC};
        }
        
        public _orderByToken(_field[] pf, boolean pIsDESC) {
            this.fList = pf;
            this.isDESC = new boolean[pf.length];
            for (int i = 0; i < pf.length; i++) {
                this.isDESC[i] = pIsDESC;
            }
        }
        
        public _orderByToken(_field[] pf, boolean[] pIsDESC) {
            this.fList = pf;
            this.isDESC = pIsDESC;
        }
        
        public String getExpress() {
            StringBuilder tag = new StringBuilder();
            StringBuilder sb = new StringBuilder();
            
            sb.append(" ORDER BY ");
            tag.replace(0, tag.length(), "");
            for (int i=0;i<this.fList.length;i++) {
                // Appends DESC only when that field's flag is set.
                sb.append(tag).append(this.fList[i].alias()).append(this.isDESC[i]?" DESC":"");
                tag.replace(0, tag.length(), ", ");
            }
            
            return sb.toString();
        }
    }
    
    public class _limitByToken implements _expressToken {
        long begin;
        long num;
        
        public _limitByToken(long pBegin, long pNum) {
            this.begin = pBegin;
            this.num = pNum;
        }
        
        /**
         * Uses the offset-and-count form, so limit(20, 10) renders " LIMIT 20, 10".
         */
        public String getExpress() {
            return " LIMIT "+this.begin+", "+this.num;
        }
    }
}
