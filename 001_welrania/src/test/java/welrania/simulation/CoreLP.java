package welrania.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.TreeMap;

import velvelia.EmbedHSQL;
import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;

/**
 * Test support: solves a model of a test database the way the Simulation menu reads it. It opens
 * the program's main window on the database with GuiDialogs.openProject (as after "Create
 * Database" and a click on the Reconstrucion menu), reads the model with
 * ObjectiveOptimization.initPolynomial, writes the LP with its writeInCPLEX_LP_format and runs
 * glpsol on it here (ObjectiveOptimization's own execCmd is left out, since it is being mended
 * elsewhere).
 */
public class CoreLP {

    /** The optimum of the model; fluxes (reaction id to flux) go into fluxes when it is not null. */
    public static double optimize(EmbedHSQL db, boolean gpr, String model, String objReaction, boolean isMax,
            TreeMap<String, Double> fluxes) throws Exception{
        File work = java.nio.file.Files.createTempDirectory("corelp").toFile();
        MainFrame frame = GuiDialogs.openProject(db, gpr);
        try {
            frame.workDir = work.getPath();
            frame.databaseName = "p";
            ObjectiveOptimization opt = new ObjectiveOptimization(frame);
            opt.initPolynomial(model);
            File mod = new File(work, model + ".mod");
            File sol = new File(work, model + ".sol");
            opt.writeInCPLEX_LP_format(mod, "R_" + objReaction.replaceAll("[^a-zA-Z0-9]", "_"), isMax);
            Process p = new ProcessBuilder("glpsol", "--lp", mod.getPath(), "-o", sol.getPath()).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = r.readLine()) != null;){
                out.append(line).append('\n');
            }
            p.waitFor();
            if (!out.toString().contains("OPTIMAL LP SOLUTION FOUND") && !out.toString().contains("OPTIMAL SOLUTION FOUND")){
                throw new Exception("glpsol did not solve " + mod + ":\n" + out);
            }
            if (fluxes != null){
                fluxes.putAll(opt.getNameFluxMap(sol, false));
            }
            return opt.extractOptVal(sol);
        } finally {
            frame.dispose();
        }
    }
}
