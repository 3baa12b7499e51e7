/*
 * Prints whether sample reaction strings match regular expressions built from three fragments: an
 * identifier, a number with an optional decimal part and optional negative exponent, and a
 * one-letter bracketed tag.
 */
package selvovio;

public class Main {

    /**
     * @param args the command line args
     */
    public static void main(String[] args) {
        try {
		String e = "[g] : cs_pre + (2) paps --> cs_a,b,e_pre1 + (2) h + (2) pap";
		String id = "[0-9a-zA-Z\\-_]+";
		String num = "[0-9]+(\\.[0-9]+)?(E\\-[0-9]+)?";
		String locale = "\\[[cnmegxpvhlr]\\]";
			// The arrow is --> or ==>, optionally preceded by <. After each + any non-space token
			// is accepted, and anything may follow the arrow.
			System.out.println(e.matches("\\[[cnmegxpvhlr]\\] : (\\(" + num + "\\))? *" + id + " *(\\+ *(\\(" + num + "\\))? *\\S* *)* (<| *)((==)|(--))> *.*"));
			System.out.println(e.matches("\\[[cnmegxpvhlr]\\] : (\\(" + num + "\\))? *" + id + " *(\\+ *(\\(" + num + "\\))? *" + id + " *)* *(<| *)((==)|(--))> *(\\(" + num + "\\))? *" + id + " *(\\+ *(\\(" + num + "\\))? *" + id + " *)*"));
		e = "(0.5) cpd00007[c] + (2) cpd00067[c] + cpd11451[c] --> cpd00001[c] + (2) cpd00067[e] + cpd11606[c]";
		System.out.println(e.matches("(\\(" + num + "\\))? *" + id + locale +
				" *(\\+ *(\\(" + num + "\\))? *" + id + locale + " *)* *(<| *)((==)|(--))> *(\\(" + num + "\\))? *" + id + locale + " *(\\+ *(\\(" + num + "\\))? *" + id + locale + " *)*"));
            
            
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
