package welrania.simulation;

import obmevio.DefaultItem;

import db.Records;
import db.TableJoin;
import db._field;
import db._number;
import db.utilities.TableUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

import welrania.gpr_database.FlowCtrl;
import welrania.gpr_database.GRFlowCtrl;
import welrania.gpr_database.entities.bio_sys_model.EXCHANGECELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.GENE_INDEX;
import welrania.gpr_database.entities.bio_sys_model.INNERCELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.PROTEIN_INDEX;
import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.kegg_pathway.KeggFlowCtrl;
import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.ReactionItem;

public class ObjectiveOptimization {

    //GPR data tree
    MainFrame mainFrame;
    /**
     * File names of the database root's children, mapped to their tree paths; each method taking a
     * model fileName resolves it here to a DatabaseFileActionItem of FlowCtrl or GRFlowCtrl,
     * chosen by mainFrame.isGPRModel.
     */
    TreeMap<String, TreePath> DBTreeMap;
    /**
     * Pathway map names mapped to the tree paths of their KeggPathwayItem nodes; the marking and
     * import methods look up mapName or mapFile here.
     */
    TreeMap<String, TreePath> cartoTreeMap;
    
    //for metabolic analysis
    HashMap<String, Species> speciesMap;
    /**
     * With speciesMap, the model built by initPolynomial: speciesMap keys are balance-row names
     * such as M_atp_c, reactionMap keys are LP variable names such as R_PGI. Both maps are
     * replaced on each initPolynomial call, and the analyses overwrite the Reaction bounds held
     * here.
     */
    HashMap<String, Reaction> reactionMap;

    /**
     * cartoTreeMap is a snapshot of the pathway items under the map root at construction, so maps
     * added afterwards are not listed by this instance.
     */
    public ObjectiveOptimization(MainFrame pMainFrame) throws Exception{
        mainFrame = pMainFrame;
        cartoTreeMap = new TreeMap<String, TreePath>();
        DBTreeMap = new TreeMap<String, TreePath>();
        // The path at row 0 is the top of the tree, whose children are scanned for database roots.
        TreeMap<String, TreePath> rootMap = mainFrame.tree.getChild(mainFrame.tree.getPathForRow(0));
        for(String key : rootMap.keySet()){
            TreePath tmpTree = rootMap.get(key);
            Object obj = mainFrame.tree.getObject(tmpTree);
            // Only database roots of either model kind count; if more than one is present, each
            // replaces DBTreeMap in turn, so the last one in key order wins.
            if(! (obj instanceof FlowCtrl.DatabaseRootActionItem || obj instanceof GRFlowCtrl.DatabaseRootActionItem)){
                continue;
            }
            //set tree map
            DBTreeMap = mainFrame.tree.getChild(tmpTree);
        }
        
        // Children of the KEGG map root that are pathway items are recorded by name; other node
        // types are ignored.
        TreeMap<String, TreePath> mapRoot = mainFrame.tree.getChild(mainFrame.keggFlowCtrl.getMapRoot());
        for(String key : mapRoot.keySet()){
            TreePath tmpTree = mapRoot.get(key);
            Object obj = mainFrame.tree.getObject(tmpTree);
            if(obj instanceof KeggFlowCtrl.KeggPathwayItem){
                //add map name to map list
                cartoTreeMap.put(key, tmpTree);
            }
        }
    }

    /**
     * Names come back sorted because DBTreeMap is a TreeMap.
     */
    public String[] getDatabaseList() throws Exception{
        return DBTreeMap.keySet().toArray(new String[0]);
    }

    /**
     * Sorted pathway map names, from the snapshot taken at construction.
     */
    public String[] getCartoMapList() throws Exception{
        return cartoTreeMap.keySet().toArray(new String[0]);
    }

    /**
     * map is keyed by species id, the metabolite text without compartment tag, as
     * getDeadEndMetList returns it; each compound on the map whose stripped caption matches a key
     * is marked dead if its compartment fits. Throws if the map name is unknown or its node is not
     * a pathway item.
     */
    public void setDeadPathOnCartoMap(String mapName, TreeMap<String, Species> map) throws Exception{
        TreePath tree = cartoTreeMap.get(mapName);
        if(tree == null){
            throw new Exception("Map(" + mapName + ") is lost!");
        }
        Object obj = mainFrame.tree.getObject(tree);
        if(obj instanceof KeggFlowCtrl.KeggPathwayItem){
            KeggFlowCtrl.KeggPathwayItem pathItem = (KeggFlowCtrl.KeggPathwayItem)obj;
            for(DefaultItem item : pathItem.pathwayMap.canvasPanel.canvas.getItems()){
                if(item instanceof CompoundItem){
                    // Every [x] compartment tag is removed so the caption can match a species id,
                    // e.g. "atp [m]" becomes "atp".
                    String caption = item.getCaption().replaceAll(" *\\[[a-z]\\] *", "");
                    Species sp = map.get(caption);
                    if (sp == null)
                        continue;
                    // The compartment is the last character of the balance-row name, e.g. 'c' from
                    // M_atp_c, because initPolynomial ends the name with "_" and the compartment
                    // letter.
                    char compartment = sp.name.charAt(sp.name.length() - 1);
                    String captionLoc = item.getCaption();
                    //a cytosol species also marks captions without a compartment tag
                    if (compartment == 'c') {
                        // Example with a cytosol species: captions "atp" and "atp [c]" get the
                        // mark, "atp [m]" does not because it carries a tag other than [c];
                        // species of other compartments mark only captions carrying their own tag.
                        if(!(captionLoc.matches(".*\\[[a-z]\\].*") && !captionLoc.matches(".*\\[[c]\\].*"))) {
                            ((CompoundItem)item).setDeadMark(true);
                        }
                    } else if (captionLoc.matches(".*\\[" + compartment + "\\].*")) {
                        ((CompoundItem)item).setDeadMark(true);
                    }
                }
            }
            //redraw the marks and show the map, reopening its tab if it was closed
            pathItem.pathwayMap.canvasPanel.canvas.reflash();
            mainFrame.keggFlowCtrl.openKeggMapTab(pathItem);
            pathItem.pathwayMap.canvasPanel.repaint();
        }else{
            throw new Exception("Internal error!!\nObject cannot cast into welrania.kegg_pathway.KeggFlowCtrl.KeggPathwayItem!");
        }
    }
    
    /**
     * map is keyed by gene caption; a gene on a reaction item is marked only when the Reaction
     * mapped to it has both bounds at 0, as a knockout leaves them. Genes missing from map stay
     * unmarked, and an unknown or wrong-type map throws as in setDeadPathOnCartoMap.
     */
    public void setDeadReactionOnCartoMap(String mapName, TreeMap<String, Reaction> map) throws Exception{
        TreePath tree = cartoTreeMap.get(mapName);
        if(tree == null){
            throw new Exception("Map(" + mapName + ") is lost!");
        }

        Object obj = mainFrame.tree.getObject(tree);
        if(obj instanceof KeggFlowCtrl.KeggPathwayItem){
            KeggFlowCtrl.KeggPathwayItem pathItem = (KeggFlowCtrl.KeggPathwayItem)obj;
            for(DefaultItem item : pathItem.pathwayMap.canvasPanel.canvas.getItems()){
                if(item instanceof ReactionItem){
                    ReactionItem react = (ReactionItem)item;
                    for(GeneItem tmpGene : react.geneList){
                        if(map.containsKey(tmpGene.caption)){
                            Reaction reaction = map.get(tmpGene.caption);
                            // Example: lb 0 with ub 1000 leaves the gene unmarked; only lb 0 with
                            // ub 0 marks it.
                            if(reaction.lb == 0 && reaction.ub == 0){
                                tmpGene.setDeadMark(true);
                            }
                        }
                    }
                }
            }       
            //redraw the marks and show the map, reopening its tab if it was closed
            pathItem.pathwayMap.canvasPanel.canvas.reflash();
            mainFrame.keggFlowCtrl.openKeggMapTab(pathItem);
            pathItem.pathwayMap.canvasPanel.repaint();
        }else{
            throw new Exception("Internal error!!\nObject cannot cast into welrania.kegg_pathway.KeggFlowCtrl.KeggPathwayItem!");
        }
    }

    /**
     * Returns {abbreviation, objective coefficient as text} of the objective reaction, searching
     * inner-cell reactions first and exchange reactions only if none qualifies; both strings stay
     * empty when neither table has one.
     */
    public String[] getObjReaction(String fileName) throws Exception{
        Records res = new Records(mainFrame.modeDb.conn);
        String minMax = "";
        String reactName = "";
        INNERCELL_REACTION_INDEX innerReactIdx = new INNERCELL_REACTION_INDEX();
        EXCHANGECELL_REACTION_INDEX exchangeReactIdx = new EXCHANGECELL_REACTION_INDEX();
        String fileId;
        if(mainFrame.isGPRModel){
            fileId = ((FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
        }else{
            fileId = ((GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
        }
        // Rows of this file with objective coefficient 1 or -1 qualify; only the first fetched row
        // is read, so with several such rows the fetch order decides.
        res.fetch(innerReactIdx, innerReactIdx.FILE_ID.equal(fileId).andWithBrackets(innerReactIdx.OBJECTIVE_COEFFICIENT.equal(1).or(innerReactIdx.OBJECTIVE_COEFFICIENT.equal(-1))));
        if(res.next(innerReactIdx)){
            HashMap<String, _field> tmpNameMap = TableUtil.getNameFieldMapFromTable(innerReactIdx);
            reactName = tmpNameMap.get("ABBREVIATION")._getString();
            minMax = tmpNameMap.get("OBJECTIVE_COEFFICIENT")._getString();
        }else{
            res.fetch(exchangeReactIdx, exchangeReactIdx.FILE_ID.equal(fileId).andWithBrackets(exchangeReactIdx.OBJECTIVE_COEFFICIENT.equal(1).or(exchangeReactIdx.OBJECTIVE_COEFFICIENT.equal(-1))));
            if(res.next(exchangeReactIdx)){
                HashMap<String, _field> tmpNameMap = TableUtil.getNameFieldMapFromTable(exchangeReactIdx);
                reactName = tmpNameMap.get("ABBREVIATION")._getString();
                minMax = tmpNameMap.get("OBJECTIVE_COEFFICIENT")._getString();
            }
        }
        return new String[]{reactName, minMax};
    }

    /**
     * Abbreviations from both reaction tables of the file that match likePattern, merged into a
     * TreeSet so the result is sorted and a name present in both tables appears once.
     */
    public String[] getReactionList(String fileName, String likePattern) throws Exception{
        Records res = new Records(mainFrame.modeDb.conn);
        TreeSet<String> reactSet = new TreeSet<String>();
        INNERCELL_REACTION_INDEX innerReactIdx = new INNERCELL_REACTION_INDEX();
        EXCHANGECELL_REACTION_INDEX exchangeReactIdx = new EXCHANGECELL_REACTION_INDEX();
        String fileId;
        if(mainFrame.isGPRModel){
            fileId = ((FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
        }else{
            fileId = ((GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
        }
        // next() fills the table object's fields with each row, so the ABBREVIATION field fetched
        // once before the loop reads the current row on every pass.
        HashMap<String, _field> tmpNameMap = TableUtil.getNameFieldMapFromTable(innerReactIdx);
        _field abbr = tmpNameMap.get("ABBREVIATION");
        res.fetch(innerReactIdx, innerReactIdx.FILE_ID.equal(fileId).and(innerReactIdx.ABBREVIATION.like(likePattern)));
        while(res.next(innerReactIdx)){
            reactSet.add(abbr._getString());
        }
        tmpNameMap = TableUtil.getNameFieldMapFromTable(exchangeReactIdx);
        _field exAbbr = tmpNameMap.get("ABBREVIATION");
        res.fetch(exchangeReactIdx, exchangeReactIdx.FILE_ID.equal(fileId).and(exchangeReactIdx.ABBREVIATION.like(likePattern)));
        while(res.next(exchangeReactIdx)){
            reactSet.add(exAbbr._getString());
        }
        return reactSet.toArray(new String[0]);
    }

    /**
     * Locus names of the file's genes matching likePattern, sorted and without duplicates; the
     * GENE_INDEX class of the GPR or the GR schema is picked by mainFrame.isGPRModel.
     */
    public String[] getGeneList(String fileName, String likePattern) throws Exception{
        Records res = new Records(mainFrame.modeDb.conn);
        TreeSet<String> geneSet = new TreeSet<String>();
        if(mainFrame.isGPRModel){
            String fileId = ((FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
            GENE_INDEX geneIdx = new GENE_INDEX();
            res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).and(geneIdx.LOCUS_NAME.like(likePattern)));
            while(res.next(geneIdx)){
                geneSet.add(geneIdx.LOCUS_NAME.value());
            }
        }else{
            String fileId = ((GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
            welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX geneIdx = new welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX();
            res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).and(geneIdx.LOCUS_NAME.like(likePattern)));
            while(res.next(geneIdx)){
                geneSet.add(geneIdx.LOCUS_NAME.value());
            }
        }
        return geneSet.toArray(new String[0]);
    }

    //minimum and maximum flux of a reaction, returned as {lower, upper}
    public double[] getFluxRange(String fileName, String r1) throws Exception{
        // The model is rebuilt from the database first, so bounds changed by an earlier analysis
        // do not carry over. The reaction is maximised, then minimised, under all stored bounds; a
        // solve without an optimum throws from execCmd.
        initPolynomial(fileName);
        // User names become LP variable names the same way initPolynomial builds them, e.g.
        // "EX_glc(e)" becomes "R_EX_glc_e_".
        String r1Key = "R_" + r1.replaceAll("[^a-zA-Z0-9]", "_");
        Reaction react = reactionMap.get(r1Key);
        if (react == null) {
            throw new Exception("Reaction " + r1 + " is not found in " + fileName);
        }
        // All solves for a file share one .mod/.sol pair in this directory, so each solution value
        // must be read before the next LP is written over it.
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");
        //analysis
        double upBound;
        double lowerBound;
        writeInCPLEX_LP_format(modFile, react.name, true);
        execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
        upBound = extractOptVal(solFile);
        writeInCPLEX_LP_format(modFile, react.name, false);
        execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
        lowerBound = extractOptVal(solFile);
        // The order is {min, max}, the reverse of the solve order above.
        return new double[] {lowerBound, upBound};
    }

    /**
     * Sweeps r1's flux over interval evenly spaced fixed values and records the optimum of rObj at
     * each, maximised or minimised by isMax. Points start at lowerBound and step by (upBound -
     * lowerBound) / interval, so upBound itself is never sampled. r1 keeps the last fixed value in
     * reactionMap until the next initPolynomial call.
     */
    public ArrayList<Double> robustnessAnalysis(String fileName, String rObj, String r1, boolean isMax, int interval, double lowerBound, double upBound, WaitDialog dialog) throws Exception{
        initPolynomial(fileName);
        String r1Key = "R_" + r1.replaceAll("[^a-zA-Z0-9]", "_");
        Reaction react = reactionMap.get(r1Key);
        if (react == null) {
            throw new Exception("Reaction " + r1 + " is not found in " + fileName);
        }
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");
        //objective reaction
        String rObjKey = "R_" + rObj.replaceAll("[^a-zA-Z0-9]", "_");
        Reaction objReact = reactionMap.get(rObjKey);
        if (objReact == null) {
            throw new Exception("Reaction " + rObj + " is not found in " + fileName);
        }
        //analysis
        ArrayList<Double> result = new ArrayList<Double>();
        // Example: lowerBound 0, upBound 10 and interval 5 give step 2 and points 0, 2, 4, 6, 8.
        // With interval 0 or less the loop does not run and the list is empty.
        double inv = (upBound - lowerBound) / interval;
        for(int i = 0; i < interval; ++i){
            // A point whose solve fails, e.g. an infeasible fixed flux, keeps this 0.0, so the
            // list gets one entry per point.
            double var = 0.0;
            try{
                // Setting lb and ub to the same value pins the flux exactly; the shared Reaction
                // is changed so that the LP written next contains it.
                react.lb = react.ub = lowerBound + i * inv;
                writeInCPLEX_LP_format(modFile, objReact.name, isMax);
                execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
                var = extractOptVal(solFile);

            }catch(Exception e){

            }
            result.add(var);
            // The counter shows the points finished before this one is reported, so the last
            // update reads interval-1 of interval.
            dialog.textArea.setText("Robustness Analysis...\nProgress...." + i + "/" + interval);
        }
        return result;
    }

    /**
     * Two-dimensional sweep: r1 takes the row values from lowerBound upwards and r2 the column
     * values from lowerBound2 upwards, each in interval steps that stop short of the upper bound,
     * and result[i][j] holds the rObj optimum as a float. Both reactions keep their last fixed
     * values afterwards.
     */
    public float[][] robustnessAnalysis(String fileName, String rObj, String r1, String r2, boolean isMax, int interval, double lowerBound, double upBound, double lowerBound2, double upBound2, WaitDialog dialog) throws Exception{
        initPolynomial(fileName);

        String r1Key = "R_" + r1.replaceAll("[^a-zA-Z0-9]", "_");
        Reaction react = reactionMap.get(r1Key);
        if (react == null) {
            throw new Exception("Reaction " + r1 + " is not found in " + fileName);
        }
        String r2Key = "R_" + r2.replaceAll("[^a-zA-Z0-9]", "_");
        Reaction react2 = reactionMap.get(r2Key);
        if (react2 == null) {
            throw new Exception("Reaction " + r2 + " is not found in " + fileName);
        }
        
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");
        //objective reaction
        String rObjKey = "R_" + rObj.replaceAll("[^a-zA-Z0-9]", "_");
        Reaction objReact = reactionMap.get(rObjKey);
        if (objReact == null) {
            throw new Exception("Reaction " + rObj + " is not found in " + fileName);
        }
        //analysis
        float[][] result = new float[interval][interval];
        // Each axis has its own step; e.g. ranges 0..10 and -4..4 with interval 4 give r1 points
        // 0, 2.5, 5, 7.5 and r2 points -4, -2, 0, 2.
        double inv = (upBound - lowerBound) / interval;
        double inv2 = (upBound2 - lowerBound2) / interval;
        for(int i = 0; i < interval; ++i){
            react.lb = react.ub = lowerBound + i * inv;
            for(int j = 0; j < interval; ++j){
                react2.lb = react2.ub = lowerBound2 + j * inv2;
                // The LP is written outside the try, so a write failure ends the whole sweep,
                // while a failed solve only sets that cell to 0.
                writeInCPLEX_LP_format(modFile, objReact.name, isMax);
                try{
                    execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
                    result[i][j] = extractOptVal(solFile).floatValue();
                }catch(Exception ee){
                    result[i][j] = 0;
                }
                dialog.textArea.setText("Robustness Analysis...\nProgress...." + i + "x" + j + "/" + interval + "x" + interval);
            }
        }
        return result;
    }

    //if fileNameForActList names an existing file, only the reactions listed in it are analysed
    public TreeMap<String, Reaction> fluxVariabilityAnalysis(String fileName, WaitDialog dialog, String fileNameForActList) throws Exception{
        // Maximises, then minimises, each selected reaction's flux under the stored bounds and
        // returns new Reaction objects keyed by reaction id, with ub holding the maximum and lb
        // the minimum. The model's own bounds are left as they are. A solve with no optimum throws
        // and ends the whole analysis.
        initPolynomial(fileName);
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");

        //loops every reaction
        TreeMap<String, Reaction> fluxVarMap = new TreeMap<String, Reaction>();
        int i = 0;
        // fileNameForActList must not be null, since the File constructor rejects null; a path
        // that is not an existing file means every reaction is analysed.
        File file = new File(fileNameForActList);
        HashMap<String, Reaction> tmpReactionMap = reactionMap;
        if(file.isFile()){
            tmpReactionMap = new HashMap<String, Reaction>();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while((line = reader.readLine()) != null){
                // Each line is trimmed and converted like the reaction names; lines naming unknown
                // reactions are skipped, and repeated lines collapse into one entry.
                String key = "R_" + line.trim().replaceAll("[^a-zA-Z0-9]", "_");
                if(reactionMap.containsKey(key)){
                    tmpReactionMap.put(key, reactionMap.get(key));
                }
            }
            reader.close();
        }
        for(String s : tmpReactionMap.keySet()){
            Reaction react = tmpReactionMap.get(s);
            // A fresh object receives the computed range so that the shared model bounds used by
            // the next solves stay unchanged.
            Reaction targetReact = new Reaction();
            targetReact.name = react.name;
            targetReact.id = react.id;
            writeInCPLEX_LP_format(modFile, react.name, true);
            execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
            targetReact.ub = extractOptVal(solFile);
            writeInCPLEX_LP_format(modFile, react.name, false);
            execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
            targetReact.lb = extractOptVal(solFile);
            fluxVarMap.put(targetReact.id, targetReact);
            // i++ passes the count before this reaction, so the progress runs from 0 up to size-1.
            dialog.textArea.setText("Performing Flux Variability Analysis...\nThis might take a while, please wait.\nProgressing..." + (i++) + "/" + tmpReactionMap.size());
        }
        return fluxVarMap;
    }

    //the objective value is on the sixth line of a GLPK solution file
    Double extractOptVal(File solFile) throws Exception{
        // Relies on GLPK's printable solution layout, whose sixth line reads like "Objective:
        // Objetive_Flux = 0.873 (MAXimum)"; the file must have at least six lines.
        BufferedReader reader = new BufferedReader(new FileReader(solFile));
        String line = null;
        reader.readLine();
        reader.readLine();
        reader.readLine();
        reader.readLine();
        reader.readLine();
        line = reader.readLine();
        reader.close();
        if (line.startsWith("Objective")) {
            // Splitting that example on spaces gives Objective:, Objetive_Flux, =, 0.873 and
            // (MAXimum), so index 3 is the value; this holds only while the objective row label
            // written by writeInCPLEX_LP_format is a single word.
            return Double.valueOf(line.split(" +")[3]);
        } else {
            throw new Exception("Unexpect problem in the solution file" + solFile.getAbsolutePath());
        }
    }

    /**
     * A species is dead when, under the current bounds, no reaction can produce it or no reaction
     * can consume it; neverProduced and neverConsumed track the two cases.
     * For a term with a negative coefficient, the reaction produces the species only at negative
     * flux, so lb >= 0 rules production out; for a positive coefficient, ub <= 0 does. A species
     * consumed only by reactions with lb 0 can never be produced.
     */
    public TreeMap<String, Species> getDeadEndMetList(String fileName) throws Exception{
        // The model is rebuilt from the database, so the test uses the stored bounds and not ones
        // changed by earlier analyses.
        initPolynomial(fileName);
        TreeMap<String, Species> deadSpMap = new TreeMap<String, Species>();
        for(String s : speciesMap.keySet()){
            boolean neverProduced = true;
            boolean neverConsumed = true;
            Species sp = speciesMap.get(s);
            for(Token t : sp.tokenList){
                // Each token's var is the name under which its reaction was put into reactionMap,
                // so a Reaction is found for every token.
                Reaction rct = reactionMap.get(t.var);
                if(t.coef < 0){
                    // Example: a reactant term (coef -1) of a reaction with lb 0 and ub 1000 keeps
                    // neverProduced true, because that reaction can only consume the species, and
                    // sets neverConsumed to false.
                    neverProduced = neverProduced && (rct.lb >= 0);
                    neverConsumed = neverConsumed && (rct.ub <= 0);
                }else{
                    neverProduced = neverProduced && (rct.ub <= 0);
                    neverConsumed = neverConsumed && (rct.lb >= 0);
                }
            }
            //species that can only be consumed or only be produced
            if(neverProduced || neverConsumed){
                // Keyed by species id without compartment, so one metabolite found dead in two
                // compartments keeps only the entry visited last; setDeadPathOnCartoMap looks
                // species up by this id.
                deadSpMap.put(sp.id, sp);
            }
        }
        return deadSpMap;
    }

    /**
     * A single solve of the named objective under the stored bounds; returns the .sol file for
     * getNameFluxMap to read, and throws from execCmd when glpsol reports no optimum.
     */
    public File objectiveOtimization(String fileName, String objReact, boolean isMax) throws Exception{
        initPolynomial(fileName);
        //create simulation directory in the work directory
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");
        // The reaction name is turned into its LP variable name here, the same way initPolynomial
        // names the variables.
        writeInCPLEX_LP_format(modFile, "R_" + objReact.replaceAll("[^a-zA-Z0-9]", "_"), isMax);
        execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
        return solFile;
    }

    /**
     * Knockout solve: geneDeleteSet maps each gene to the reaction ids it controls, as
     * getEssentialGeneReacrtionMap returns it, and each listed reaction found in the model is
     * fixed at 0 before solving. initPolynomial is not called here, so a model from an earlier
     * call must exist, and the zeroed bounds stay in reactionMap until the next rebuild.
     */
    public File objectiveOtimization(String fileName, String objReact, boolean isMax, TreeMap<String, TreeSet<String>> geneDeleteSet) throws Exception{
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");
        //delete flux rates
        for(String gene: geneDeleteSet.keySet()){
            // Only the reaction ids are used, the gene keys just group them; ids unknown to the
            // current model are skipped.
            for(String rId: geneDeleteSet.get(gene)){
                String key = "R_" + rId.replaceAll("[^a-zA-Z0-9]", "_");
                if(reactionMap.containsKey(key)){
                    Reaction r = reactionMap.get(key);
                    r.ub = 0;
                    r.lb = 0;
                }
            }
        }
        writeInCPLEX_LP_format(modFile, "R_" + objReact.replaceAll("[^a-zA-Z0-9]", "_"), isMax);
        execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
        return solFile;
    }

    /**
     * Knocks out the reactions of each gene, or each reaction alone when isGeneEssential is false,
     * solves again, and restores the bounds before the next knockout. The essential names are
     * appended to textArea first, then a tab-separated table of the others with their optimum
     * relative to the intact model's.
     */
    public void essentialityAnalysis(String fileName, String objReact, boolean isMax, boolean  isGeneEssential, double cutoff, JTextArea textArea, WaitDialog waitDialog) throws Exception{
        initPolynomial(fileName);
        File workDir = new File(mainFrame.workDir + "/" + mainFrame.databaseName + "/tmp_for_simulation");
        if (!workDir.isDirectory())
            workDir.mkdirs();
        File modFile = new File(workDir + "/" + fileName + ".mod");
        File solFile = new File(workDir + "/" + fileName + ".sol");
        writeInCPLEX_LP_format(modFile, "R_" + objReact.replaceAll("[^a-zA-Z0-9]", "_"), isMax);
        execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
        //reference optimum of the intact model
        double opt = extractOptVal(solFile);
        // The reference optimum is the divisor of the rate ratio, so zero or negative values are
        // refused.
        if (opt <= 0) {
            throw new Exception("Objective flux value must great than zero!!");
        }
        if(isGeneEssential){
            Records res = new Records(mainFrame.modeDb.conn);
            // Used only in the progress text; if the count query returns no row, the total shows
            // as Integer.MAX_VALUE.
            int totalNum = Integer.MAX_VALUE;
            if(mainFrame.isGPRModel){
                String fileId = ((FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
                GENE_INDEX geneIdx = new GENE_INDEX();
                // A count of this file's GENE_INDEX rows, fetched through a TableJoin that holds
                // only that aggregate field.
                _number num = _number.count(geneIdx);
                TableJoin tj = new TableJoin(new _field[]{num});
                res.fetch(tj, geneIdx.FILE_ID.equal(fileId));
                if(res.next(tj)){
                    totalNum = num.value().intValue();
                }
            }else{
                String fileId = ((GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
                welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX geneIdx = new welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX();
                _number num = _number.count(geneIdx);
                TableJoin tj = new TableJoin(new _field[]{num});
                res.fetch(tj, geneIdx.FILE_ID.equal(fileId));
                if(res.next(tj)){
                    totalNum = num.value().intValue();
                }
            }
            waitDialog.textArea.setText("Performing Essentiality Analysis...\nThis might take a while, please wait.\nIn preparation....");
            int i = 0;
            // null selects every gene of the file; genes come back in locus order with the ids of
            // the reactions that need them.
            TreeMap<String, TreeSet<String>> geneReatMap = getEssentialGeneReacrtionMap(fileName, null);
            //perform analysis by shuting down reations
            StringBuilder sb = new StringBuilder();
            sb.append("KO gene\tReaction\tRate ratio\n");
            textArea.setText("Computationally essential genes:\n");
            for(String gene : geneReatMap.keySet()){
                TreeSet<String> reactSet = geneReatMap.get(gene);
                //save the bounds of the gene's reactions and shut them
                HashMap<String, Reaction> reactMap = new HashMap<String, Reaction>();
                // Before zeroing, each known reaction's id, name and bounds are copied into
                // reactMap, which is the only record used to restore them afterwards.
                for(String rId : reactSet){
                    String key = "R_" + rId.replaceAll("[^a-zA-Z0-9]", "_");
                    if(reactionMap.containsKey(key)){
                        Reaction r = reactionMap.get(key);
                        Reaction newR = new Reaction();
                        newR.id = r.id;
                        newR.name = r.name;
                        newR.lb = r.lb;
                        newR.ub = r.ub;
                        reactMap.put(key, newR);
                        r.ub = 0;
                        r.lb = 0;
                    }
                }
                // A gene with no known reactions is skipped without a solve and appears in neither
                // list.
                if(!reactMap.isEmpty()){
                    // Starting below cutoff makes a failed solve, such as an infeasible knockout,
                    // count as essential.
                    double tmpOpt = cutoff - 1;
                    try{
                        writeInCPLEX_LP_format(modFile, "R_" + objReact.replaceAll("[^a-zA-Z0-9]", "_"), isMax);
                        execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
                        tmpOpt = extractOptVal(solFile);
                    }catch(Exception e){

                    }
                    // cutoff is compared with the absolute optimum, not with the ratio. Example:
                    // opt 0.8, cutoff 0.01 and a knockout optimum of 0.4 put the gene in the table
                    // with ratio 0.5, its reactions shown as a bracketed list of LP names; an
                    // optimum of 0.005 would list it as essential.
                    if(tmpOpt > cutoff){
                        sb.append(gene).append("\t").append(reactMap.keySet()).append("\t").append(tmpOpt / opt).append("\n");
                    }else{
                        textArea.append(gene + "\n");
                    }
                    // Solve errors are caught above, so they never skip this restore, and the next
                    // gene starts from the original bounds.
                    for(String rName : reactMap.keySet()){
                        Reaction r = reactionMap.get(rName);
                        Reaction newR = reactMap.get(rName);
                        r.lb = newR.lb;
                        r.ub = newR.ub;
                    }
                }
                waitDialog.textArea.setText("Performing Essentiality Analysis...\nThis might take a while, please wait.\nProgressing..." + (i++) + "/" + totalNum);
            }
            // The table of non-essential genes follows the essential list after a blank line.
            textArea.append("\n" + sb.toString());
        }else{
            int i = 0;
            int size = reactionMap.size();
            StringBuilder sb = new StringBuilder();
            sb.append("KO reaction\tRate ratio\n");
            textArea.setText("Computationally essential reactions:\n");
            // A sorted copy of the names gives an alphabetical knockout order.
            TreeSet<String> keyList = new TreeSet<String>();
            keyList.addAll(reactionMap.keySet());
            for(String rName: keyList){
                Reaction r = reactionMap.get(rName);
                //save
                Reaction newR = new Reaction();
                newR.lb = r.lb;
                newR.ub = r.ub;
                //shut
                r.ub = 0;
                r.lb = 0;
                // As in the gene branch, a failed solve leaves a value below cutoff and counts as
                // essential.
                double tmpOpt = cutoff - 1;
                try{
                    writeInCPLEX_LP_format(modFile, "R_" + objReact.replaceAll("[^a-zA-Z0-9]", "_"), isMax);
                    execCmd("glpsol --lp \"" + modFile.getAbsolutePath() + "\" -o \"" + solFile.getAbsolutePath() + "\"");
                    tmpOpt = extractOptVal(solFile);
                }catch(Exception e){

                }
                if(tmpOpt > cutoff){
                    sb.append(r.id).append("\t").append(tmpOpt / opt).append("\n");
                }else{
                    textArea.append(r.id + "\n");
                }
                // The saved bounds are written back after this progress update and before the next
                // reaction is zeroed, so each solve has exactly one reaction knocked out.
                waitDialog.textArea.setText("Performing Essentiality Analysis...\nThis might take a while, please wait.\nProgressing..." + (i++) + "/" + size);
                //recover
                r.lb = newR.lb;
                r.ub = newR.ub;
            }
            textArea.append("\n" + sb);
        }
    }

    /**
     * Maps each gene locus to the ids of inner-cell reactions that need it, judged by LLParser on
     * the association texts; a non-null geneDeleteSet limits the genes to those locus names.
     * reactionMap is read, so initPolynomial must have built a model first, and only reactions
     * present there are added.
     */
    public TreeMap<String, TreeSet<String>> getEssentialGeneReacrtionMap(String fileName, HashSet<String> geneDeleteSet) throws Exception{
        //gene, reaction list map
        TreeMap<String, TreeSet<String>> genReationMap = new TreeMap<String, TreeSet<String>>();
        // Three cursors keep the gene, protein and reaction queries apart, since the inner queries
        // run while gene rows are still being read.
        Records res = new Records(mainFrame.modeDb.conn);
        Records res2 = new Records(mainFrame.modeDb.conn);
        Records res3 = new Records(mainFrame.modeDb.conn);
        if(mainFrame.isGPRModel){
            String fileId = ((FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
            GENE_INDEX geneIdx = new GENE_INDEX();
            if(geneDeleteSet == null){
                res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).orderBy(geneIdx.LOCUS_NAME));
            }else{
                res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).and(geneIdx.LOCUS_NAME.in(geneDeleteSet.toArray())).orderBy(geneIdx.LOCUS_NAME));
            }
            while(res.next(geneIdx)){
                String geneLocus = geneIdx.LOCUS_NAME.value();
                // Each gene gets a set even when no reaction is found, so an empty set marks a
                // gene with no known reactions.
                TreeSet<String> reactSet =  genReationMap.get(geneLocus);
                if(reactSet == null){
                    reactSet = new TreeSet<String>();
                    genReationMap.put(geneLocus, reactSet);
                }
                ArrayList<String> protList = new ArrayList<String>();
                PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
                // The %...% pattern only narrows rows by substring; e.g. locus b0001 also matches
                // b00011, which the parser then rejects because it compares whole names.
                res2.fetch(protIdx, protIdx.FILE_ID.equal(fileId).and(protIdx.GENE.like("%" + geneLocus + "%")));
                while(res2.next(protIdx)){
                    // LLParser keeps its stacks and token list in fields that parse never clears,
                    // so each expression needs a fresh parser.
                    LLParser ll = new LLParser();
                    // 0 means the protein cannot be formed without this gene; only such proteins
                    // are followed to reactions.
                    if(ll.parse(protIdx.GENE.value(), geneLocus) == 0){
                        protList.add(protIdx.ABBREVIATION.value());
                    }
                }

                if(!protList.isEmpty()){
                    for(String prot : protList){
                        INNERCELL_REACTION_INDEX innReactIdx = new INNERCELL_REACTION_INDEX();
                        // Exchange reactions are not searched; only inner-cell reactions whose
                        // association text contains the protein abbreviation are candidates.
                        res3.fetch(innReactIdx, innReactIdx.FILE_ID.equal(fileId).and(innReactIdx.ASSOCIATION.like("%" + prot + "%")));
                        while(res3.next(innReactIdx)){
                            LLParser ll = new LLParser();
                            // The same test one level up: the reaction cannot run without this
                            // protein.
                            if(ll.parse(innReactIdx.ASSOCIATION.value(), prot) == 0){
                                // The abbreviation is converted to its LP variable name to check
                                // that the reaction is in the current model, but r.id, not the
                                // variable name, goes into the set.
                                String key = "R_" + innReactIdx.ABBREVIATION.value().replaceAll("[^a-zA-Z0-9]", "_");
                                if(reactionMap.containsKey(key)){
                                    Reaction r = reactionMap.get(key);
                                    reactSet.add(r.id);
                                }
                            }
                        }
                    }
                }
            }
        }else{
            String fileId = ((GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName))).fileId;
            welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX geneIdx = new welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX();
            res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).orderBy(geneIdx.LOCUS_NAME));
            if(geneDeleteSet == null){
                res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).orderBy(geneIdx.LOCUS_NAME));
            }else{
                res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileId).and(geneIdx.LOCUS_NAME.in(geneDeleteSet.toArray())).orderBy(geneIdx.LOCUS_NAME));
            }
            while(res.next(geneIdx)){
                String geneLocus = geneIdx.LOCUS_NAME.value();
                TreeSet<String> reactSet =  genReationMap.get(geneLocus);
                if(reactSet == null){
                    reactSet = new TreeSet<String>();
                    genReationMap.put(geneLocus, reactSet);
                }
                //reactions are associated with genes directly
                INNERCELL_REACTION_INDEX innReactIdx = new INNERCELL_REACTION_INDEX();
                // In the GR schema the association text names gene loci directly, so the
                // gene-to-protein step of the GPR branch is not needed.
                res3.fetch(innReactIdx, innReactIdx.FILE_ID.equal(fileId).and(innReactIdx.ASSOCIATION.like("%" + geneLocus + "%")));
                while(res3.next(innReactIdx)){
                    LLParser ll = new LLParser();
                    if(ll.parse(innReactIdx.ASSOCIATION.value(), geneLocus) == 0){
                        String key = "R_" + innReactIdx.ABBREVIATION.value().replaceAll("[^a-zA-Z0-9]", "_");
                        if(reactionMap.containsKey(key)){
                            Reaction r = reactionMap.get(key);
                            reactSet.add(r.id);
                        }
                    }
                }
            }
        }
        return genReationMap;
    }

    //modeFile are model file namme, mapFIle is map file name
    public void importExtraInfo(String modeFile, String mapFile) throws Exception{
        // Resolves the model's file id and passes it with the pathway item to the KEGG controller,
        // using the GR variant when isGPRModel is false. An unknown map name throws; a node that
        // is not a pathway item is ignored.
        String fileId;
        if(mainFrame.isGPRModel){
            fileId = ((FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(modeFile))).fileId;
        }else{
            fileId = ((GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(modeFile))).fileId;
        }
        TreePath tree = cartoTreeMap.get(mapFile);
        if(tree == null){
            throw new Exception("Map(" + mapFile + ") is lost!");
        }
        Object obj = mainFrame.tree.getObject(tree);
        if(obj instanceof KeggFlowCtrl.KeggPathwayItem){
            KeggFlowCtrl.KeggPathwayItem pathItem = (KeggFlowCtrl.KeggPathwayItem)obj;
            if(mainFrame.isGPRModel){
                mainFrame.keggFlowCtrl.importExtraInfo(pathItem, fileId);
            }else{
                mainFrame.keggFlowCtrl.importExtraInfoForGR(pathItem, fileId);
            }
        }
    }

    /**
     * Passes reaction id to flux values, e.g. from getNameFluxMap, to the KEGG controller for the
     * named map as a HashMap copy; an unknown map name does nothing.
     */
    public void importFlux(String mapFile, TreeMap<String, Double> nameFluxMap) throws Exception{
        HashMap<String, Double> tmpMap = new HashMap<String, Double>();
        tmpMap.putAll(nameFluxMap);
        TreePath tree = cartoTreeMap.get(mapFile);
        if(tree != null){
            Object obj = mainFrame.tree.getObject(tree);
            if(obj instanceof KeggFlowCtrl.KeggPathwayItem){
                KeggFlowCtrl.KeggPathwayItem pathItem = (KeggFlowCtrl.KeggPathwayItem)obj;
                mainFrame.keggFlowCtrl.importFluxFile(pathItem, tmpMap);
            }
        }
    }

    /**
     * Reads the column section of a GLPK solution file and returns reaction id to activity, in id
     * order; isNonZero drops activities exactly equal to 0. Column names are translated through
     * reactionMap, so it must still hold the model that produced solFile.
     */
    public TreeMap<String, Double> getNameFluxMap(File solFile, boolean isNonZero) throws Exception{
        TreeMap<String, Double> nameFluxMap = new TreeMap<String, Double>();
        BufferedReader reader = new BufferedReader(new FileReader(solFile));
        String line = null;
        // The search ends at the dashed rule under the "No. Column name" header; a file without
        // it is rejected below.
        while((line = reader.readLine()) != null){
            // Lines are skipped until the column header; the line right after it must be the
            // dashed rule, otherwise the search continues.
            if(line.indexOf("   No. Column name") != 0)
                continue;
            line = reader.readLine();
            if(line == null || line.indexOf("------ ------------") == 0){
                break;
            }
        }
        // Reaching the end of the file without header and rule is a parse error.
        if(line == null || line.indexOf("------ ------------") != 0){
            throw new Exception("Parsing GLPK solution file ERROR!!");
        }
        //variable name to reaction id
        HashMap<String, String> reactReverseMap = new HashMap<String, String>();
        for(String s : reactionMap.keySet()){
            reactReverseMap.put(s, reactionMap.get(s).id);
        }
        // Holds a wrapped row's column name until its values arrive on the next line.
        String lastName = "";
        while((line = reader.readLine()) != null){
            // The leading spaces of each row put the row number at token[1]; e.g. "     1 R_PGI
            // B         4.86 ..." gives token[1] "1", token[2] "R_PGI", token[3] status "B" and
            // token[4] activity "4.86".
            String[] token = line.split(" +");
            // Exactly three tokens is a row with only the number and a name too long to share the
            // line; the name is kept for the following line.
            if(token.length == 3){ //dirty patch
                lastName = token[2];
            }else if(token.length > 3){ //dirty patch
                // A row number has no letters; letters here mean a continuation line whose
                // token[1] is the status, so the activity sits at token[2].
                if(!token[1].matches(".*[a-zA-Z]+.*")){
                    double d = Double.valueOf(token[4]);
                    if(isNonZero && d == 0){
                        continue;
                    }
                    nameFluxMap.put(reactReverseMap.get(token[2]), d);
                }else{
                    double d = Double.valueOf(token[2]);
                    if(isNonZero && d == 0){
                        continue;
                    }
                    nameFluxMap.put(reactReverseMap.get(lastName), d);
                }
            }else{
                // Fewer than three tokens, as on the blank line after the table, ends the section.
                break;
            }
        }
        reader.close();
        return nameFluxMap;
    }

    //use id lower bound upper bound
    public void importFluxChart(String mapFile, TreeMap<String, Reaction> reactMap, String minStr, String maxStr) throws Exception{
        // A blank minStr or maxStr leaves that end of the chart scale unbounded.
        double min = Double.NEGATIVE_INFINITY;
        double max = Double.POSITIVE_INFINITY;
        if(!minStr.matches(" *")){
            // The minimum is never above -1: "5" becomes -1 while "-20" stays -20; the maximum is
            // taken as given.
            min = Math.min(Double.valueOf(minStr), -1);
        }
        if(!maxStr.matches(" *")){
            max = Double.valueOf(maxStr);
        }
        TreePath tree = cartoTreeMap.get(mapFile);
        if(tree != null){
            Object obj = mainFrame.tree.getObject(tree);
            if(obj instanceof KeggFlowCtrl.KeggPathwayItem){
                KeggFlowCtrl.KeggPathwayItem pathItem = (KeggFlowCtrl.KeggPathwayItem)obj;
                TreeMap<String, double[]> paraMap = new TreeMap<String, double[]>();
                // Each reaction's {lb, ub} pair, e.g. from fluxVariabilityAnalysis, is sent under
                // its key; an unknown map name does nothing.
                for(String s : reactMap.keySet()){
                    Reaction r = reactMap.get(s);
                    paraMap.put(s, new double[] {r.lb, r.ub});
                }
                mainFrame.keggFlowCtrl.importExtraChart(pathItem, paraMap, min, max);
            }
        }
    }

    //writes the flux balance problem for glpsol
    void writeInCPLEX_LP_format(File modFile, String objReact, boolean isMax) throws Exception{
        // The text is CPLEX LP format for glpsol --lp, e.g. lines "Maximize", "Objetive_Flux:
        // R_BIOMASS", "Subject To", "M_atp_c:+1.0R_PGK-1.0R_HEX1=0", "Bounds", "0.0 <= R_PGK <=
        // 1000.0", "end".
        FileWriter writer = new FileWriter(modFile);
        if(isMax){
            writer.write("Maximize\n");
        }else{
            writer.write("Minimize\n");            
        }
        // The row label Objetive_Flux is a single word, which the token index in extractOptVal
        // depends on.
        writer.write("Objetive_Flux: " + objReact + "\nSubject To\n");
        // Each species gives one steady-state row: the sum of coefficient times flux equals zero.
        for(String s : speciesMap.keySet()){
            writer.write(s + ":");
            //a variable may appear only once in a row, so the terms of one reaction are summed
            LinkedHashMap<String, Double> coefMap = new LinkedHashMap<String, Double>();
            for(Token t : speciesMap.get(s).tokenList){
                coefMap.merge(t.var, t.coef, Double::sum);
            }
            for(String var : coefMap.keySet()){
                // Sums of zero or more get an explicit plus, so a merged zero appears as +0.0R_X,
                // while negative values already carry their minus. Example: tokens -1 and +2 for
                // R_X write +1.0R_X.
                if(coefMap.get(var) >= 0){
                    writer.write("+" + coefMap.get(var) + var);
                }else{
                    writer.write(coefMap.get(var) + var);
                }
            }
            writer.write("=0\n");
        }

        // Every reaction in reactionMap gets a bounds line with its current lb and ub, which is
        // how knockouts and fixed fluxes reach the solver.
        writer.write("Bounds\n");
        for(String r : reactionMap.keySet()){
            Reaction rct = reactionMap.get(r);
            writer.write(rct.lb + " <= " + rct.name + " <= " + rct.ub + "\n");
        }
        writer.write("end\n");
        writer.close();
    }

    /**
     * Runs the command and collects stdout and stderr. Words in double quotes are passed as one
     * argument without the quotes. Any text on stderr, or output without "OPTIMAL SOLUTION FOUND"
     * or "OPTIMAL LP SOLUTION FOUND", becomes an exception carrying that text, so a model with no
     * optimal solution, such as an infeasible one, fails here. The exit code is returned only for
     * optimal runs. The sweeping analyses catch this and record a fallback value.
     */
    public int execCmd(String pCmd) throws Exception{
        // Splits the command on whitespace while keeping quoted words whole, e.g. glpsol --lp "/w
        // d/a.mod" -o "/w d/a.sol" gives glpsol, --lp, /w d/a.mod, -o and /w d/a.sol.
        ArrayList<String> cmdList = new ArrayList<String>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(pCmd);
        while (matcher.find()) {
            cmdList.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        // A null environment makes the child inherit this process's environment, so glpsol must be
        // found by the operating system from there.
        Process proc = Runtime.getRuntime().exec(cmdList.toArray(new String[0]), null);
        
        // get its output
        BufferedReader br = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        BufferedReader bi = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        String line = null;
        StringBuilder inMsg = new StringBuilder();
        // read the output. but you got to read both stderr and stdout!
        while ((line = bi.readLine()) != null) {
            inMsg.append(line).append("\n");
        }
        StringBuilder errMsg = new StringBuilder();
        // read the output. but you got to read both stderr and stdout!
        while ((line = br.readLine()) != null) {
            errMsg.append(line).append("\n");
        }

        // wait for it to finish
        int ret = proc.waitFor();
        bi.close(); br.close(); proc.getOutputStream().close();
        //error
        if (errMsg.length() != 0) {
            throw new Exception(errMsg.toString());
        }
        //error
        String msg = inMsg.toString();
        // The run counts as a success only if stdout contains one of the two phrases; otherwise
        // all of stdout becomes the exception message.
        if(!msg.contains("OPTIMAL SOLUTION FOUND") && !msg.contains("OPTIMAL LP SOLUTION FOUND"))
            throw new Exception(msg);
        return ret;
    }

    //true if the simulation tables exist for the file
    public boolean checkSimulationFiles(String fileName) throws Exception{
        // Looks for either table node under the file's tree node; this is the same test
        // initPolynomial makes before building a model.
        if(mainFrame.isGPRModel){
            FlowCtrl.DatabaseFileActionItem item = (FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName));
            TreeMap<String, TreePath> childMap = mainFrame.tree.getChild(item.getPath());
            if(!childMap.containsKey("_InnerCell Reaction") && !childMap.containsKey("_Exchange Reaction")){
                return false;
            }
        }else{
            GRFlowCtrl.DatabaseFileActionItem item = (GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName));
            TreeMap<String, TreePath> childMap = mainFrame.tree.getChild(item.getPath());
            if(!childMap.containsKey("_InnerCell Reaction") && !childMap.containsKey("_Exchange Reaction")){
                return false;
            }
        }
        return true;
    }

    public String getFileId(String fileName) throws Exception{
        // The cast matches the model kind, so a name from DBTreeMap yields the fileId that the
        // database queries filter on.
        if(mainFrame.isGPRModel){
            FlowCtrl.DatabaseFileActionItem item = (FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName));
            return item.fileId;
        }else{
            GRFlowCtrl.DatabaseFileActionItem item = (GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName));
            return item.fileId;
        }
    }

    //builds species and reaction maps from the model's reaction tables
    public void initPolynomial(String fileName) throws Exception{
        // Both maps are replaced rather than cleared, so earlier bound changes and knockouts are
        // discarded.
        speciesMap = new HashMap<String, Species>();
        reactionMap = new HashMap<String, Reaction>();
        String fileId;
         //check simulation tables
        if(mainFrame.isGPRModel){
            FlowCtrl.DatabaseFileActionItem item = (FlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName));
            TreeMap<String, TreePath> childMap = mainFrame.tree.getChild(item.getPath());
            if(!childMap.containsKey("_InnerCell Reaction") && !childMap.containsKey("_Exchange Reaction")){
                throw new Exception("No constraint has been defined in your model!\nPlease generate simulation tables and set your constraints firstly.");
            }
            fileId = item.fileId;
        }else{
            GRFlowCtrl.DatabaseFileActionItem item = (GRFlowCtrl.DatabaseFileActionItem)mainFrame.tree.getObject(DBTreeMap.get(fileName));
            TreeMap<String, TreePath> childMap = mainFrame.tree.getChild(item.getPath());
            if(!childMap.containsKey("_InnerCell Reaction") && !childMap.containsKey("_Exchange Reaction")){
                throw new Exception("No constraint has been defined in your model!\nPlease generate simulation tables and set your constraints firstly.");
            }
            fileId = item.fileId;
        }
         //get records
        Records res = new Records(mainFrame.modeDb.conn);
        //inner reaction
        INNERCELL_REACTION_INDEX innerReactIdx = new INNERCELL_REACTION_INDEX();
        // Each inner reaction adds one Reaction and one Token for each metabolite occurrence; a
        // repeated variable name replaces the earlier Reaction in reactionMap.
        res.fetch(innerReactIdx, innerReactIdx.FILE_ID.equal(fileId));
        while(res.next(innerReactIdx)){
            //reaction
            Reaction reaction = new Reaction();
            reaction.id = innerReactIdx.ABBREVIATION.value();
            // LP variable name: R_ plus the abbreviation with every non-alphanumeric character
            // turned into '_', e.g. "ACt2r" gives R_ACt2r and "EX_glc(e)" gives R_EX_glc_e_.
            reaction.name = "R_" + innerReactIdx.ABBREVIATION.value().replaceAll("[^a-zA-Z0-9]", "_");
            reaction.ub = Double.valueOf(innerReactIdx.UB.value());
            reaction.lb = Double.valueOf(innerReactIdx.LB.value());
            reactionMap.put(reaction.name, reaction);

            String equation = innerReactIdx.EQUATION.value();
            String location = "";
            // Example: "[c] : (2) atp + h2o --> adp + pi" sets location _c and leaves "(2) atp +
            // h2o --> adp + pi", which the split below cuts at the arrow into reactants and
            // products.
            if(equation.matches("\\[[cnmegxpvhlr]\\] :.*")){
                //compartment prefix applies to the whole equation
                location = "_" + equation.charAt(1);
                equation = equation.replaceFirst("\\[[cnmegxpvhlr]\\] : *", "");
            }

            //only extract metabolites from reaction equation
            String[] equationParts = equation.split(" *(<| *)((==)|(--))> *");

            //first equation part is reactants
            for(String s : equationParts[0].split(" *\\+ *")){
                //an empty side, as in "[c] : --> glc-D", has no species
                if(s.length() == 0){
                    continue;
                }
                // Without a parenthesised number the stoichiometry is 1; only plain decimals with
                // an optional negative exponent, such as (2) or (1.5E-3), are recognised.
                String stoichiometry = "1.000000";
                if(s.matches(".*\\([0-9\\.]+(E\\-[0-9]+)*\\).*")){
                    stoichiometry = s.substring(s.indexOf("(") + 1, s.indexOf(")"));
                }
                //get locale
                if(s.matches(".*\\[[cnmegxpvhlr]\\].*")){
                    // A per-metabolite tag such as glc-D[e] sets location for this and every later
                    // metabolite of the same reaction, products included, until another tag
                    // changes it.
                    location = "_" + s.charAt(s.indexOf("[") + 1);
                }
                //remove (number) and [location]
                s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "");
                //species
                String sName = "M_" + s.replaceAll("[^a-zA-Z0-9]", "_") + location;
                // Species are shared across reactions by balance-row name, e.g. M_atp_c, while id
                // keeps the stripped metabolite text, such as atp.
                Species species = speciesMap.get(sName);
                if(species == null){
                    species = new Species();
                    species.id = s;
                    species.name = sName;
                    speciesMap.put(sName, species);
                }
                //token
                Token token = new Token();
                token.var = reaction.name;
                // Reactants enter with negative coefficients, so in the example atp gets -2 and
                // h2o gets -1.
                token.coef = -Double.valueOf(stoichiometry);
                species.tokenList.add(token);
            }

            //second equation part is products
            if(equationParts.length > 1)
                for(String s : equationParts[1].split(" *\\+ *")){
                    if(s.length() == 0){
                        continue;
                    }
                    String stoichiometry = "1.000000";
                    if(s.matches(".*\\([0-9\\.]+(E\\-[0-9]+)*\\).*")){
                        stoichiometry = s.substring(s.indexOf("(") + 1, s.indexOf(")"));
                    }
                    //get locale
                    if(s.matches(".*\\[[cnmegxpvhlr]\\].*")){
                        location = "_" + s.charAt(s.indexOf("[") + 1);
                    }
                    //remove (number) and [location]
                    s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "");
                    //species
                    String sName = "M_" + s.replaceAll("[^a-zA-Z0-9]", "_") + location;
                    Species species = speciesMap.get(sName);
                    if(species == null){
                        species = new Species();
                        species.id = s;
                        species.name = sName;
                        speciesMap.put(sName, species);
                    }
                    //token
                    Token token = new Token();
                    token.var = reaction.name;
                    // Products enter with positive coefficients, so adp and pi each get +1.
                    token.coef = Double.valueOf(stoichiometry);
                    species.tokenList.add(token);
                }
        }
        //exchange reaction
        EXCHANGECELL_REACTION_INDEX exchangeReactIdx = new EXCHANGECELL_REACTION_INDEX();
        // Exchange reactions are read after the inner ones; each touches one metabolite, which
        // always goes into its _e balance row.
        res.fetch(exchangeReactIdx, exchangeReactIdx.FILE_ID.equal(fileId));
        while(res.next(exchangeReactIdx)){
            //reaction
            Reaction reaction = new Reaction();
            reaction.id = exchangeReactIdx.ABBREVIATION.value();
            reaction.name = "R_" + reaction.id.replaceAll("[^a-zA-Z0-9]", "_");
            reaction.ub = Double.valueOf(exchangeReactIdx.UB.value());
            reaction.lb = Double.valueOf(exchangeReactIdx.LB.value());
            reactionMap.put(reaction.name, reaction);
            // Example: "[e] : glc-D <==>" leaves "glc-D", giving row M_glc_D_e.
            String equation = exchangeReactIdx.EQUATION.value();
            //remove [e] and <==> or --> symbol
            String s = equation.replaceAll("( *\\[e\\] *: *)|(( *<==> *)|( *--> *))", "");
            //species
            String sName = "M_" + s.replaceAll("[^a-zA-Z0-9]", "_") + "_e";
            Species species = speciesMap.get(sName);
            if(species == null){
                species = new Species();
                species.id = s;
                species.name = sName;
                speciesMap.put(sName, species);
            }
            //token
            Token token = new Token();
            token.var = reaction.name;
            // Coefficient -1 means that positive flux removes the external metabolite and negative
            // flux supplies it.
            token.coef = -1.0;
            species.tokenList.add(token);
        }
    }

    /**
     * One flux variable: id is the database abbreviation shown to users, name the LP variable
     * R_..., and lb/ub its current bounds, which the analyses overwrite in place.
     */
    public class Reaction {
        public String id;
        public String name;
        public double ub;
        public double lb;
    }

    /**
     * name is the balance-row key and ends with the compartment suffix when there is one.
     * tokenList gets one entry for each occurrence in an equation, so a metabolite appearing twice
     * in one reaction adds two terms, which the LP writer sums into one.
     */
    public class Species {
        /**
         * id is the metabolite text without stoichiometry or compartment tag, so species of
         * several compartments can share one id.
         */
        public String id = "";
        public String name = "";
        public ArrayList<Token> tokenList = new ArrayList<Token>();
    }

    //one term of a species balance: coefficient times reaction variable
    public class Token {
        /**
         * var is a reactionMap key; coef is the signed stoichiometry, negative for reactants.
         */
        public String var;
        double coef;
    }


    //evaluates an association expression: ',' is or, '+' is and; returns 0 when the target is required
    public class LLParser {
        /**
         * opStack holds pending '(', ',' and '+'; operanStack holds 0 for the target and 1 for any
         * other name, combined by orOp and andOp.
         */
        Stack<String> opStack = new Stack<String>();
        Stack<Integer> operanStack = new Stack<Integer>();
        ArrayList<String> tokenList = new ArrayList<String>();

        /**
         * Tokens split on ',', '(', ')' and '+', e.g. "(g1 + g2) , g3" gives (, g1, +, g2, ), ','
         * and g3. '+' is applied at once to the next operand, while ',' waits for ')' or the end,
         * so and binds tighter than or. For target g1 this gives 0*1 = 0 inside the brackets, then
         * 0 + 1 = 1, so g1 is not required.
         */
        public int parse(String input, String target) throws Exception{
            //extract tokens
            String content = "";
            for(int i = 0; i < input.length(); ++i){
                char c = input.charAt(i);
                if(c == ',' || c == '(' || c == ')' || c == '+'){
                    content = content.trim();
                    if(content.length() > 0){
                        tokenList.add(content);
                    }
                    tokenList.add(String.valueOf(c));
                    content = "";
                }else{
                    content += c;
                }
            }
            content = content.trim();
            if(content.length() > 0){
                tokenList.add(content);
            }
            for (int i = 0; i < tokenList.size(); ++i) {
                String op = tokenList.get(i);
                if ("(".equals(op) || ",".equals(op)) {
                    opStack.push(op);
                } else if (")".equals(op)) {
                    popupForBreaket();
                    //complete a pending '+(' group
                    if (!opStack.isEmpty() && "+".equals(opStack.peek())) {
                        opStack.pop();
                        andOp();
                    }
                } else if ("+".equals(op)) {
                    // The operand after '+' is consumed here; a trailing '+' has no next token and
                    // tokenList.get throws.
                    ++i;
                    String opn = tokenList.get(i);
                    // '+(' cannot be applied yet, so '+' waits under the '(' until the matching
                    // ')' closes the group.
                    if ("(".contains(opn)) {
                        opStack.push("+");
                        opStack.push("(");
                    } else if (",".equals(opn) || "+".equals(opn) || ")".equals(opn)) {
                        throw new Exception("Expression wrong: excepted operator " + opn + " after '+' in parse()");
                    } else if (target.equals(opn)) {
                        operanStack.push(0);
                        andOp();
                    } else {
                        operanStack.push(1);
                        andOp();
                    }
                } else {
                    // A bare name, such as the first operand or one after ',' or '(', just pushes
                    // its 0 or 1.
                    if (target.equals(op)) {
                        operanStack.push(0);
                    } else {
                        operanStack.push(1);
                    }
                }
            }

            //process remained stack member
            while (!opStack.isEmpty()) {
                // At the end, the remaining ',' and '+' are applied from the top; a leftover '('
                // means an unclosed bracket and throws.
                String op = opStack.pop();
                if (")".equals(op)) {
                    popupForBreaket();
                } else if (",".equals(op)) {
                    orOp();
                } else if ("+".equals(op)) {
                    andOp();
                } else {
                    throw new Exception("Unknown Exception in parse()");
                }
            }
            // A well-formed expression leaves exactly one value and no operators.
            int res = operanStack.pop();
            if (!operanStack.isEmpty() || !opStack.isEmpty()) {
                throw new Exception("Stack is not empty!!");
            }
            return res;
        }

        /**
         * Applies pending operators down to the nearest '(' and removes it; running out of
         * operators before a '(' is found throws.
         */
        void popupForBreaket() throws Exception {
            String op;
            while (!(op = opStack.pop()).equals("(")) {
                if (",".equals(op)) {
                    //compute or
                    orOp();
                } else if ("+".equals(op)) {
                    //compute and
                    andOp();
                }
                if (opStack.isEmpty()) {
                    throw new Exception("Expression wrong: lost other '(' in popupForBreaket()");
                }
            }
        }

        /**
         * Or as a sum: 0 only when every alternative is 0, that is when the target is in all of
         * them.
         */
        void orOp() throws Exception {
            operanStack.push(operanStack.pop() + operanStack.pop());
        }

        /**
         * And as a product: 0 when any part is 0, that is when the target is in a required part.
         * Sums can exceed 1, but only 0 versus non-zero matters to callers.
         */
        void andOp() throws Exception {
            operanStack.push(operanStack.pop() * operanStack.pop());
        }
    }
}
