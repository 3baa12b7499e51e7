package welrania.gpr_database;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import javax.swing.JTextArea;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import db.Records;
import db.utilities.TableUtil;
import velvelia.EmbedHSQL;
import welrania.gpr_database.entities.bio_sys_model.FILES;

/** Test support: fresh databases, small models, the GR SBML import, table dumps, files and the stand-ins of stubs/. */
public class CoreFixtures {

    static final String[] SCHEMAS = {"BIO_SYS_MODEL", "BIO_REF_DB", "BIO_GR_SYS_MODEL", "BIO_GR_REF_DB"};

    /** A fresh HSQLDB file database with the four schemas, as "Create Database" makes it. */
    public static EmbedHSQL newDb(String tag) throws Exception{
        String path = Files.createTempDirectory(tag).resolve("p/p").toString();
        EmbedHSQL db = new EmbedHSQL(path);
        ModelDBUtil.createDBSchema(db, SCHEMAS);
        return db;
    }

    public static void sql(EmbedHSQL db, String... statements) throws Exception{
        Statement st = db.conn.createStatement();
        for (String s : statements){
            st.execute(s);
        }
        st.close();
    }

    /** A FILES row inserted and read back as the import jobs do; returns its FILE_ID. */
    public static int addModel(EmbedHSQL db, String name, String gpr) throws Exception{
        Records res = new Records(db.conn);
        FILES files = new FILES();
        files.FILE_NAME.value(name);
        files.GPR.value(gpr);
        files.CREATE_DATE.value(new Date());
        files.UPDATE_DATE.value(files.CREATE_DATE.value());
        res.insert(files);
        TableUtil.clearTable(files);
        files.FILE_NAME.value(name);
        files.GPR.value(gpr);
        res.fetch(files);
        return files.FILE_ID.value();
    }

    /**
     * GPR model "gpr1" (proteins P1 = b1+b2, P2 = b3, P3 = b4): glucose uptake, hexokinase, ATP
     * regeneration, a biomass sink, an exchange-like row and a row without equation; reference
     * metabolites for all but g6p.
     */
    static int gprModel(EmbedHSQL db) throws Exception{
        int id = addModel(db, "gpr1", "GPR");
        sql(db,
            "INSERT INTO BIO_SYS_MODEL.GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, PROTEIN) VALUES(" + id + ",0,'b1','P1'),(" + id + ",1,'b2','P1'),(" + id + ",2,'b3','P2'),(" + id + ",3,'b4','P3')",
            "INSERT INTO BIO_SYS_MODEL.PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, GENE, REACTION) VALUES(" + id + ",0,'P1','transporter','b1+b2','GLCt'),(" + id + ",1,'P2','kinase','b3','GLCt,HEX1'),(" + id + ",2,'P3','synthase','b4','ATPS')",
            "INSERT INTO BIO_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, EQUATION, PROTEIN, SUBSYSTEM) VALUES"
                + "(" + id + ",0,'GLCt','glucose transport','glc-D[e] <==> glc-D[c]','P1, P2','Transport'),"
                + "(" + id + ",1,'HEX1','hexokinase','[c] : glc-D + atp --> g6p + adp','P2','Glycolysis'),"
                + "(" + id + ",2,'ATPS','ATP synthase','[c] : adp --> atp','P3',NULL),"
                + "(" + id + ",3,'BIOMASS','biomass','[c] : (2) g6p --> ',NULL,NULL),"
                + "(" + id + ",4,'EX_glc-D(e)','glucose exchange','[e] : glc-D <==> ',NULL,NULL),"
                + "(" + id + ",5,'NOEQ','no equation',NULL,NULL,NULL)",
            "INSERT INTO BIO_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME, FORMULA, CHARGE) VALUES"
                + "(0,'glc-D','D-Glucose','C6H12O6','0'),(1,'atp','ATP','C10H12N5O13P3','-4'),(2,'adp','ADP','C10H12N5O10P2','-3')");
        return id;
    }

    /** The GR import of GRFlowCtrl.uploadSBMLFile, without its file chooser: same calls, same order. */
    static int importSBML(EmbedHSQL db, File file) throws Exception{
        int id = addModel(db, file.getName(), "GR");
        Records res = new Records(db.conn);
        InputStream inp = new FileInputStream(file);
        SBMLReader reader = new SBMLReader();
        reader.reaadSBML(inp);
        reader.insertMotabolites(id, res, new JTextArea());
        reader.insertReactions(id, res, new JTextArea());
        reader.insertGenes(id, db.conn, new JTextArea());
        inp.close();
        return id;
    }

    /** Rows of a query keyed by its first column, each as column name to value text. */
    static TreeMap<String, LinkedHashMap<String, String>> rows(EmbedHSQL db, String query) throws Exception{
        TreeMap<String, LinkedHashMap<String, String>> rows = new TreeMap<String, LinkedHashMap<String, String>>();
        ResultSet rs = db.conn.createStatement().executeQuery(query);
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()){
            LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i <= meta.getColumnCount(); i++){
                row.put(meta.getColumnName(i), rs.getString(i));
            }
            rows.put(rs.getString(1), row);
        }
        rs.close();
        return rows;
    }

    /** The first column of a query's rows. */
    public static ArrayList<String> column(EmbedHSQL db, String query) throws Exception{
        ArrayList<String> list = new ArrayList<String>();
        ResultSet rs = db.conn.createStatement().executeQuery(query);
        while (rs.next()){
            list.add(rs.getString(1));
        }
        rs.close();
        return list;
    }

    /** A sheet of the workbook from rows of cells: a Number is a numeric cell, null no cell, else text; a null row is a blank row. */
    public static void sheet(Workbook wb, String name, Object[]... rows){
        Sheet sheet = wb.createSheet(name);
        for (int r = 0; r < rows.length; r++){
            if (rows[r] == null){
                continue;
            }
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++){
                if (rows[r][c] instanceof Number){
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                }else if (rows[r][c] != null){
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
    }

    /**
     * Starts the stand-in stubs/name (a Java source file, found from the module directory or the
     * root) with these arguments; its first line of output goes into firstLine[0].
     */
    public static Process startStub(String name, String[] firstLine, String... args) throws Exception{
        File src = new File("../stubs/" + name);
        if (!src.isFile()){
            src = new File("stubs/" + name);
        }
        ArrayList<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add(src.getPath());
        cmd.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        firstLine[0] = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)).readLine();
        return p;
    }

    /** A text file of this name in dir. */
    public static File write(File dir, String name, String text) throws Exception{
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return f;
    }

    /** An equation in a form that ignores layout: sorted "coef abbr[comp]" terms each side. */
    static String canonical(String equation){
        ModelDBUtil.SimEquation eq = ModelDBUtil.SimEquation.parse(equation);
        return side(eq.reactants) + (eq.reversible ? " <==> " : " --> ") + side(eq.products);
    }

    private static String side(ArrayList<ModelDBUtil.SimTerm> terms){
        java.util.TreeSet<String> set = new java.util.TreeSet<String>();
        for (ModelDBUtil.SimTerm t : terms){
            set.add(Double.valueOf(t.coef) + " " + t.abbr + "[" + t.comp + "]");
        }
        return String.join(" + ", set);
    }
}
