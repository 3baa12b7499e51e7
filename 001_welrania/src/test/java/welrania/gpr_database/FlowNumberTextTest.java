package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import welrania.gpr_database.entities.bio_sys_model.GENE_INDEX;

/**
 * Integer and long columns take the text that workbook cells and text fields give: whole numbers
 * with or without ".0", and "" as no value; other text is still refused.
 */
public class FlowNumberTextTest {

    @Test
    public void wholeNumberTextAndEmptyTextAreTakenOtherTextRefused() throws Exception{
        GENE_INDEX gene = new GENE_INDEX();
        gene.ROW_NUM._setString("1.0");
        gene.C_5_COORDINATE._setString("12345.0");
        assertEquals(Integer.valueOf(1), gene.ROW_NUM.value());
        assertEquals(Long.valueOf(12345), gene.C_5_COORDINATE.value());
        gene.ROW_NUM._setString("");
        gene.C_5_COORDINATE._setString("");
        assertNull(gene.ROW_NUM.value());
        assertNull(gene.C_5_COORDINATE.value());
        for (String bad : new String[]{"abc", "1.5"}){
            try{
                gene.ROW_NUM._setString(bad);
                fail(bad);
            }catch(NumberFormatException | ArithmeticException e){ }
            try{
                gene.C_5_COORDINATE._setString(bad);
                fail(bad);
            }catch(NumberFormatException | ArithmeticException e){ }
        }
    }
}
