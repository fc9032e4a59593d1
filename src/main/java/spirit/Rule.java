/*
 * Links a logical expression to a prescribed probability and reads or reshapes the configuration
 * weights of an assigned LEG so that the rule's probability meets that prescription. Subclasses
 * build two index lists in updateIndexLists: satisfied configurations in ils[0] and violated ones
 * in ils[1]. Most computations rebuild them first and then sum or scale the LEG entries they name.
 * learn rescales the weights toward the prescribed probability and folds each step into the factor
 * alpha, which multiplyAlpha can reapply later. setLEG must come first, since it is what makes a
 * rule active.
 */
package spirit;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Rule class.
 * <p>
 * @see Expression
 */
public abstract class Rule extends InfoObject{
    /**
     * Starts passive; setLEG makes it active when a LEG is assigned and passive again when the LEG
     * is set to null.
     */
    private int activity=RACT_PASSIVE;
    /**
     * Product of the per-step factors learn applies; 1 means the weights are unchanged, and 0
     * marks a rule whose prescribed probability is certain.
     */
    private double alpha=1.0;
    Expression expr;
    LEG assignedLEG=null;
    /**
     * Stays -1 until setIndex is called.
     */
    private int index; // rule index
    /**
     * learnCount and sumEntropy grow only in learn steps that change the weights, and reset sets
     * both back to 0.
     */
    private int learnCount;
    private double sumEntropy;
    private PreProb preProb;
    static final String alphaFileKey="alpha",
                        folderKey="folder";
    /**
     * -1 until setBufferedProb stores a value.
     */
    private double bufferedProb=-1; // =precomputed probability of rule
    private RuleFolder folder=null; // folder in a tree of rules (-> GUI) (null=none)
    /**
     * A null entry means stale: updateIndexLists rebuilds the lists, and invalidateIndexLists and
     * setLEG drop them.
     */
    IndexList[] ils=new IndexList[2]; // [0]: satisfied configurations, [1]: violated configurations
    public static final char NOT_CHAR='\u00ac', 
                  AND_CHAR='\u2227',
                  OR_CHAR ='\u2228',
                  FORALL_CHAR='\u2200';
    /**
     * checkNotPassive rejects only PASSIVE; toggleActivity switches between ACTIVABLE and ACTIVE.
     */
    static final int RACT_PASSIVE=0,
                     RACT_ACTIVABLE=1,
                     RACT_ACTIVE=2;
    /**
     * Only the PreProb is checked for null; expr is stored as given.
     */
    Rule(Expression expr,PreProb pp) throws KBE{
        if (pp==null) throw new KBE(KBE.ARGUMENT,"PreProb");
        this.expr=expr;
        this.preProb=pp;
        index=-1;
        }
    /**
     * Leaves expr and preProb null for the subclass to fill in.
     */
    Rule(){
        index=-1;
        }
    /**
     * assignedLEG, the index lists and bufferedProb are not copied, so the copy has no LEG and
     * rebuilds its lists on first use.
     */
    Rule(Rule base,VarList nvl) throws KBE{ // used by subclass Fact to clone an instance of existing Rule instance
        this.activity=base.activity;
        this.alpha=base.alpha;
        this.index=base.index;
        this.expr=base.expr.clone(nvl);
        this.preProb=base.preProb._clone();
        this.learnCount=base.learnCount;
        this.sumEntropy=base.sumEntropy;
        this.folder=base.folder;
        }
    void checkNotPassive() throws KBE {
        if (activity==RACT_PASSIVE) throw new KBE(KBE.RULE_PASSIVE,new Integer(index));
        }
    /**
     * Clears every configuration outside il, so only il keeps weight, which conditions the LEG on
     * il.
     */
    private void clearRemainder(IndexList il,LEG leg) throws KBE{
        IndexList r=new IndexList();
        r.remainder(il,leg);
        leg.clearConfigs(r);
        }
    abstract Rule clone(VarList nvl) throws KBE;
    /**
    * Compute inconsistency moving factor rule and observation: {Ai/alpha_i}
    */
    double computeInconsistencyEliminationFactor(LEGForest legForest,Rule rules[],double threshold,boolean computeZ) throws KBE{
        // A certain rule returns 0 at once.
        if (getPreProb().isCertain()) return 0;
        int ruleCount=rules.length;
        // For a non-Fact, ilAk joins the satisfied and violated lists, which covers every
        // configuration where the premise holds; a Fact has no premise, so it is null.
        updateIndexLists();
        boolean fact=this instanceof Fact;
        IndexList ilABk=ils[0],
                  ilAB_k=ils[1],
                  ilAk=fact?null:ilABk.join(ilAB_k);
        // Row r of each array holds rule r's satisfied, violated or premise weight, times this
        // rule's weight in one case: satisfied, violated, or premise false.
        double ABi_ABk[]   =new double[ruleCount],
               ABi_AB_k[]  =new double[ruleCount],
               ABi_notAk[] =new double[ruleCount],
               Ai_ABk[]    =new double[ruleCount],
               Ai_AB_k[]   =new double[ruleCount],
               Ai_notAk[]  =new double[ruleCount],
               AB_i_ABk[]  =new double[ruleCount],
               AB_i_AB_k[] =new double[ruleCount],
               AB_i_notAk[]=new double[ruleCount];
        // These weights come from the undisturbed LEG, before any of the three conditioning passes
        // below.
        double pABk=assignedLEG.sumConfigs(ilABk),
               pAB_k=assignedLEG.sumConfigs(ilAB_k),
               pAk=pABk+pAB_k,
               p=computeZ?pAB_k:pABk, p_=1-p; // p=proba of rule =P(Ak) or P(B|Ak)
        // Each of the three passes snapshots the forest, conditions this rule's LEG on one case
        // (clear, norm, propagate), reads every rule's sums and restores the snapshot, so the
        // passes do not affect one another.
        legForest.initCopy();
        clearRemainder(ilABk,assignedLEG);
        assignedLEG.norm();
        assignedLEG.propagate(null);
        for (int r=0;r<ruleCount;r++){
            Rule rule=rules[r];
            boolean rFact=rule instanceof Fact;
            rule.updateIndexLists();
            LEG rLEG=rule.assignedLEG;
            IndexList ilABi=rule.ils[0],
                      ilAB_i=rule.ils[1];
            double pABi=rLEG.sumConfigs(ilABi); ABi_ABk[r]=pABi*pABk;
            double pAB_i=rLEG.sumConfigs(ilAB_i); AB_i_ABk[r]=pAB_i*pABk;
            // A Fact's premise weight counts as 1.
            double pAi=rFact?1:pABi+rLEG.sumConfigs(rule.ils[1]); Ai_ABk[r]=pAi*pABk;
            }
        legForest.restoreCopy();
        legForest.initCopy();
        clearRemainder(ilAB_k,assignedLEG);
        assignedLEG.norm();
        assignedLEG.propagate(null);
        for (int r=0;r<ruleCount;r++){
            Rule rule=rules[r];
            boolean rFact=rule instanceof Fact;
            rule.updateIndexLists();
            LEG rLEG=rule.assignedLEG;
            IndexList ilABi=rule.ils[0],
                      ilAB_i=rule.ils[1];
            double pABi=rLEG.sumConfigs(ilABi); ABi_AB_k[r]=pABi*pAB_k;
            double pAB_i=rLEG.sumConfigs(ilAB_i); AB_i_AB_k[r]=pAB_i*pAB_k;
            double pAi=rFact?1:pABi+rLEG.sumConfigs(rule.ils[1]); Ai_AB_k[r]=pAi*pAB_k;
            }
        legForest.restoreCopy();
        legForest.initCopy();
        // A Fact skips the conditioning here, so its third pass reads the unconditioned
        // distribution scaled by 1-pAk.
        if (!fact){
            assignedLEG.clearConfigs(ilAk);
            assignedLEG.norm();
            assignedLEG.propagate(null);
            }
        for (int r=0;r<ruleCount;r++){
            Rule rule=rules[r];
            boolean rFact=rule instanceof Fact;
            rule.updateIndexLists();
            LEG rLEG=rule.assignedLEG;
            IndexList ilABi=rule.ils[0],
                      ilAB_i=rule.ils[1];
            double pABi=rLEG.sumConfigs(ilABi);
            ABi_notAk[r]=pABi*(1-pAk);
            double pAB_i=rLEG.sumConfigs(ilAB_i);
            AB_i_notAk[r]=pAB_i*(1-pAk);
            double pAi=rFact?1:pABi+rLEG.sumConfigs(rule.ils[1]); Ai_notAk[r]=pAi*(1-pAk);
            }
        legForest.restoreCopy(); // re-org. base dists
        // After the swap, the formulas below, written for the satisfied case, run on the violated
        // case, which matches p=pAB_k.
        if (computeZ){ // swap -> use Z-version
            double[] old;
            old=ABi_ABk; ABi_ABk=ABi_AB_k; ABi_AB_k=old;
            old=Ai_ABk; Ai_ABk=Ai_AB_k; Ai_AB_k=old;
            old=AB_i_ABk; AB_i_ABk=AB_i_AB_k; AB_i_AB_k=old;
            }
        // Newton iteration for yk in [0,1], starting at 0.5. fun is the derivative and fun_ a sum
        // of squares used as its slope. A step leaving [0,1] is replaced by halving the distance
        // to the crossed bound. The loop repeats until |fun| or the slope falls below threshold.
        double ykNew=0.5,fun=0,fun_;
        do{
            double yk=ykNew;
            fun=0; fun_=0;
            for (int i=0;i<ruleCount;i++){
                // Only active, uncertain rules add to fun and fun_; every other rule adds nothing.
                if (rules[i].getActivity()==Rule.RACT_ACTIVE) // is rule activated ?
                        if (!rules[i].getPreProb().isCertain()) {
                    double xi,y,z,Y_I0,Z_I0,Yi_Ableitung_Yk,Zi_Ableitung_Yk,Yi0_Ableitung_Yk,Zi0_Ableitung_Yk;
                    y=z=Y_I0=Z_I0=Yi_Ableitung_Yk=Zi_Ableitung_Yk=Yi0_Ableitung_Yk=Zi0_Ableitung_Yk=0;
                    xi=rules[i].getPreProb().prob();
                    // y, z, Y_I0 and Z_I0 are linear in yk, with weight yk/p on this rule's own
                    // case and (1-yk)/p_ on the rest; so the *_Ableitung_Yk derivatives do not
                    // depend on yk.
                    y=(ABi_ABk[i]*yk/p)+((ABi_AB_k[i]+ABi_notAk[i])*(1-yk)/p_);
                    z=(AB_i_ABk[i]*yk/p)+((AB_i_AB_k[i]+AB_i_notAk[i])*(1-yk)/p_);
                    Y_I0=xi*((Ai_ABk[i]*yk/p)+((Ai_AB_k[i]+Ai_notAk[i])*(1-yk)/p_));
                    Z_I0=(1-xi)*((Ai_ABk[i]*yk/p)+((Ai_AB_k[i]+Ai_notAk[i])*(1-yk)/p_));
                    Yi_Ableitung_Yk=(ABi_ABk[i]/p)-((ABi_AB_k[i]+ABi_notAk[i])/p_);
                    Zi_Ableitung_Yk=(AB_i_ABk[i]/p)-((AB_i_AB_k[i]+AB_i_notAk[i])/p_);
                    Yi0_Ableitung_Yk=xi*((Ai_ABk[i]/p)-((Ai_AB_k[i]+Ai_notAk[i])/p_));
                    Zi0_Ableitung_Yk=(1-xi)*((Ai_ABk[i]/p)-((Ai_AB_k[i]+Ai_notAk[i])/p_));
                    // A y outside [0,1] is printed, and that rule is left out of this iteration.
                    if (y>1 || y<0)
                        System.out.println("illegal y: "+y);
                    else {
                        // Each term is the derivative by yk of y·ln(y/Y_I0)−y+Y_I0 and of the same
                        // expression in z; the squares added to fun_ equal the exact second
                        // derivatives, so the step is a true Newton step.
                        fun=fun+(Math.log(y/Y_I0)*Yi_Ableitung_Yk+(1-y/Y_I0)*Yi0_Ableitung_Yk)
                              +(Math.log(z/Z_I0)*Zi_Ableitung_Yk+(1-z/Z_I0)*Zi0_Ableitung_Yk);
                        double sy=Math.sqrt(y),sz=Math.sqrt(z);
                        fun_=fun_+((((1/sy)*Yi_Ableitung_Yk-(sy/Y_I0)*Yi0_Ableitung_Yk)*((1/sy)*Yi_Ableitung_Yk-(sy/Y_I0)*Yi0_Ableitung_Yk))
                              +(((1/sz)*Zi_Ableitung_Yk-(sz/Z_I0)*Zi0_Ableitung_Yk)*((1/sz)*Zi_Ableitung_Yk-(sz/Z_I0)*Zi0_Ableitung_Yk)));
                        }
                    }
                }
            // A near-zero slope would give a huge step, so yk is kept instead and the search ends.
            if (Math.abs(fun_)>=threshold) ykNew=yk-(fun/fun_);
                else ykNew=yk;
            // Example: yk=0.2 and a step to −0.3 gives 0.1; yk=0.8 and a step to 1.4 gives 0.9.
            if (ykNew<0){
                ykNew=yk/2; // if yk becomes negative
                }
            if (ykNew>1){
                ykNew=(yk+1)/2; // if yk exceeds one
                }
            }
        while (Math.abs(fun)>=threshold&&Math.abs(fun_)>=threshold);
        // If the slope fell below threshold, this is the last yk unchanged.
        return ykNew;
        }
    
    /**
     * Bits of disagreement between the prescribed x and the current P(B|A). It is 0 when (1-x)*p0
     * equals x*p1, e.g. x=0.5 with p0=p1, or when one of them is 0 (0 log 0 counts 0, and the
     * infinite term is left out).
     */
    double computeMeasureOfInconsistency() throws KBE{
        updateIndexLists();
        // Divides by the total so that the result does not depend on the LEG being normalised.
        double sum=assignedLEG.sum();
        double p0=assignedLEG.sumConfigs(ils[0])/sum;
        // For a Fact, the violated share is the rest of the total.
        double p1=this instanceof Fact ? 1-p0 : assignedLEG.sumConfigs(ils[1])/sum;
        double x=preProb.prob();
        double y=(1-x)*p0;
        double z=x*p1;
        double termA=0,termB=0;
        // The sum equals (z−y)·log2(z/y), which is never negative. Example: x=0.8, p0=p1=0.5 gives
        // y=0.1, z=0.4, −0.2+0.8=0.6.
        if (y!=0&&z!=0){termA=y*(Math.log(y/z)/Math.log(2));}
        if (y!=0&&z!=0){termB=z*(Math.log(z/y)/Math.log(2));}
        return termA+termB;
        }
    
    /**
     * '!', '*' and '+' become the logic symbols; convertUnicodeString maps them back.
     */
    public static String convertToUnicode(String str){
        str=str.replace('!',NOT_CHAR);
        str=str.replace('*',AND_CHAR);
        str=str.replace('+',OR_CHAR);
        return str;
        }
    public static String convertUnicodeString(String str){
        str=str.replace(NOT_CHAR,'!');
        str=str.replace(AND_CHAR,'*');
        str=str.replace(OR_CHAR,'+');
        return str;
        }
    /**
     * Unlinks the rule from each variable of its expression and from its LEG, if it has one.
     */
    void delete() throws KBE{
        VarVector vars=getVars();
        for (int i=0;i<vars.getVarCount();i++) vars.getVar(i).deleteRule(this);
        if (assignedLEG!=null) assignedLEG.deleteRule(this);
        }
    void exportFile(PrintWriter file) throws KBE{
        file.println("rule {");
        file.println("    string = "+toString()+";");
        file.println("    prob = "+preProb+";");
        String str;
        // Writes alpha digit by digit, dividing by falling powers of ten, to give one integer part
        // and 19 fractional digits with no exponent. Example: 2.5 gives "2.5" followed by zeros.
        if ((alpha!=0)&&(alpha!=1)){
            str="";
            double fac=1,alp=alpha;
            for (int i=0;i<20;i++){
                int k=(int)(alp/fac);
                str+=k;
                if (i==0) str+=".";
                alp-=fac*k;
                fac=fac/10;
                }
            }
            else str=alpha+"";
        file.println("    "+alphaFileKey+" = "+str+";");
        // A folder path is written only for a non-root folder.
        if (folder!=null) if (!folder.isRoot()) file.println("    "+folderKey+" = \""+folder+"\";");
        // Each user-info entry is written as key = "value".
        Enumeration<?> keys=getUserInfoKeys();
        while (keys.hasMoreElements()){
            String key=(String)keys.nextElement();
            Object info=getUserInfo(key);
            file.println("    "+key+" = \""+info+"\";");
            }
        file.println("}");
        }
    public int getActivity(){return activity;}
    public void setActivity(int act){activity=act;}
    public double getAlpha(){return alpha;}
    public double getBufferedProb(){return bufferedProb;} // returns the precomputed probability of the rule
    public RuleFolder getFolder(){return folder;}
    public int getIndex(){return index;}
    public int getLearnCount(){return learnCount;}
    public LEG getLEG(){return assignedLEG;}
    /**
     * Returns 0 when both lists are invalidated.
     */
    int getMemory(){
        int i=0;
        if (ils[0]!=null) i+=ils[0].getMemory();
        if (ils[1]!=null) i+=ils[1].getMemory();
        return i;
        }
    public abstract String getNormalFormString();
    public PreProb getPreProb(){return preProb;}
    public double getSumEntropy(){return sumEntropy;}
    /**
     * Finds var's literal in the rule text.
     */
    int getVarLiteral(Variable var) throws KBE{
        String str=toString();
        // Tokens split on '=', '*', parentheses, space and '|'. A Boolean token is a name, with
        // '!' meaning value "0"; other variables give a name token followed by a value token.
        StringTokenizer t=new StringTokenizer(str,"=*() |",false);
        String n="",
               varName=var.getName(),
               valName="<error>";
        while (t.hasMoreTokens()){
            n="";
            if (var instanceof BooleanVariable){
                n=t.nextToken();
                if (n.startsWith("!")){
                    n=n.substring(1);
                    valName="0";
                    }
                else {
                    valName="1";
                    }
                }
            else{
                n=t.nextToken();
                valName=t.nextToken();
                }
            // Example: "!a*b" with Boolean a stops at "!a" with valName "0".
            if (n.equals(varName)) break;
            }
        int i=0;
        String val;
        // Returns the first value index whose text equals valName.
        while (true){
            val=var.getValue(i).toString();
            if (val.equals(valName)) break;
            i++;
            }
        return i;
        }
    public abstract VarVector getVars() throws KBE;
    public abstract VarVector getPremExpr() throws KBE;
    public abstract VarVector getConcExpr() throws KBE;
    abstract void invalidateDNF();
    /**
     * Must be called whenever weights change outside learn, so that the next updateIndexLists
     * rebuilds the lists.
     */
    void invalidateIndexLists(){
        ils[0]=ils[1]=null;
        }
    abstract boolean isBayesian() throws KBE;
    /**
     * Adjust (learn) the rule so that the distribution matches its prescribed probability.
     *
     * @param buffer buffer[0] holds the current sum; buffer[1] and buffer[2] receive the entropy and the probability deviation
     * @param threshold tolerance for accepting the current probability
     */
     void learn(double[] buffer,double threshold) throws KBE{
        checkNotPassive();
        updateIndexLists();
        // A Fact's probability is p0 over the running total in buffer[0]; any other rule uses
        // P(B|A)=p0/(p0+p1).
        double p0=assignedLEG.sumConfigs(ils[0]),
               sum=buffer[0],
               p1,
               actProb;
        if (this instanceof Fact){
            p1=sum-p0;
            actProb=p0/sum;
            }
        else{
            p1=assignedLEG.sumConfigs(ils[1]);
            actProb=p0/(p0+p1);
            }
        // Within tolerance, nothing changes and the counters stay as they are.
        if (preProb.valid(actProb,threshold)){
            buffer[1]=buffer[2]=0;
            return;
            }
        double x=preProb.prob();
        double oldAlpha=alpha;
        if (preProb.isCertain()){
            alpha=0;
            }
        else{
            // When one side is empty, no finite factor can reach x, so alpha is set to 1 and a
            // contradiction is thrown.
            if (p0==0 || p1==0){
                alpha=1; // refuse changing the rule
                throw new KBE(KBE.CONTRADICTION,new Integer(index));
                }
            // Example: x=0.8, p0=p1=0.5 multiplies alpha by 4.
            alpha*=x/(1-x)*p1/p0;
            }
        // buffer[0] holds the sum
        double aRule=alpha/oldAlpha;
        // Predicts the new total: satisfied weights scale by aRule^(1−x) and violated ones by
        // aRule^(−x). With aRule=4 and x=0.8 the total goes from 1 to about 0.825, and 0.660/0.165
        // gives 0.8. When alpha=0, power turns this into subtracting the side that is cleared
        // below.
        buffer[0]+=(power(aRule,-x)-1)*p1+(power(aRule,1-x)-1)*p0;
        if (x==0) {
            assignedLEG.clearConfigs(ils[0]);
            }
        else if (x==1) {
            assignedLEG.clearConfigs(ils[1]);
            }
        else{
            // q equals aRule here, and the ratio f0/f1 equals q, which moves P(B|A) to x.
            double q=x/(1-x)*(p0==0?0:p1/p0),
                   f0=power(q,1-x),
                   f1=power(q,-x);
            assignedLEG.multiplyConfigs(ils[0],f0);
            assignedLEG.multiplyConfigs(ils[1],f1);
            }
        // With bit 1 of the system mode set, the lists are dropped after the reweighting.
        if ((KBase.getSysMode()&1)!=0) invalidateIndexLists();
        if (buffer[0]==0 || Double.isNaN(buffer[0])) 
            throw new KBE(KBE.FATAL,"Premiss probability zero !");
        // Information gain in bits, log2(old total/new total), floored at 0; the example above
        // gives about 0.28.
        double e=Math.log(sum/buffer[0])/Math.log(2);
        if (e<0) e=0;
        buffer[1]=e;
        // The deviation is measured before the adjustment.
        buffer[2]=Math.abs(x-actProb);
        sumEntropy+=e;
        learnCount++;
        return;
        }
    /**
     * Relies on ils already being built, and on the LEG total being 1, since p is a raw sum.
     * Example: p=0.25, f=0.5 gives f0=2 and f1≈0.667.
     */
    void learnFactor(boolean inverse,double f) throws KBE{
        IndexList il=ils[inverse?1:0],
                  inv=new IndexList();
        inv.remainder(il,assignedLEG);
        double p=assignedLEG.sumConfigs(il),
               f0=p==0?0:f/p,
               f1=p==1?0:(1-f)/(1-p);
        assignedLEG.multiplyConfigs(il,f0);
        assignedLEG.multiplyConfigs(inv,f1);
        assignedLEG.norm();
        assignedLEG.propagate(null);
        }
    /**
     * Reapplies the stored alpha; the satisfied-to-violated ratio changes by exactly alpha.
     */
    void multiplyAlpha() throws KBE{
        checkNotPassive();
        updateIndexLists();
        double x=preProb.prob();
        assignedLEG.multiplyConfigs(ils[0],power(alpha,1-x));
        assignedLEG.multiplyConfigs(ils[1],power(alpha,-x));
        }
    /**
     * Scales only the satisfied configurations, by x.
     */
    void multiplyPreProb() throws KBE{
        checkNotPassive();
        updateIndexLists();
        double x=preProb.prob();
        assignedLEG.multiplyConfigs(ils[0],x);
        }
    /**
     * y==0 gives 1 even when x is 0; x==0 gives 0 for any other y.
     */
    private double power(double x,double y){
        if (y==0) return 1;
        if (x==0) return 0;
        try{return java.lang.Math.exp(y*Math.log(x));}
            catch (Exception ef){}
        return -1;
        }
    abstract double prob() throws KBE;
    boolean requiresValue(Variable var,int valIndex) throws KBE{
        return expr.requiresValue(var,valIndex);
        }
    /**
     * Leaves the LEG, the index lists and activity unchanged.
     */
    void reset(){
        alpha=1;
        learnCount=0;
        sumEntropy=0;
        }
    public void setAlpha(double alpha){this.alpha=alpha;}
    void setBufferedProb(double p){bufferedProb=p;} // sets the precomputed probability of the rule
    void setFolder(RuleFolder folder){this.folder=folder;}
    void setIndex(int index){this.index=index;}
    void setLEG(LEG leg){
        // Only a real change drops the index lists and resets activity.
        if (assignedLEG!=leg){
            invalidateIndexLists();
            assignedLEG=leg;
            if (leg==null) activity=RACT_PASSIVE;
                else activity=RACT_ACTIVE;
            }
        }
    public void setPreProb(PreProb preProb) throws KBE{
        if (preProb==null) throw new KBE(KBE.ARGUMENT);
        this.preProb=preProb;
        }
    void toggleActivity() throws KBE{
        checkNotPassive();
        activity=(activity==RACT_ACTIVE?RACT_ACTIVABLE:RACT_ACTIVE);
        }
    public String toString(){return expr.toString();}
    public String toUnicodeString(){return convertToUnicode(toString());}
    /**
     * Sets up two index lists, one for the satisfied configurations
     * and one for the violated ones.
     * All changes of the rule's configuration probability
     * values must invalidate the index lists.
     */
    abstract void updateIndexLists() throws KBE;
    }
