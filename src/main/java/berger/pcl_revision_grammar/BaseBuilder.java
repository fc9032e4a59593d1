package berger.pcl_revision_grammar;

import java.util.List;

/**
 * Functions for creating Propositions and Conditionals and compiling the
 * parsed commands. With these functions, the parser does not have to know 
 * anything about the actual implementations of the probabilistic 
 * propositions and knowledge bases. Specifically, these functions are
 * called by the semantic actions of the grammar.
 * In principle, it should be easy to use other knowledge
 * representation formalism than the standard propositional logic and
 * conditional probability tables. Of course, this is only possible if 
 * they can be expressed in a framework similar to the one defined below.   
 * 
*/
public interface BaseBuilder {
	
	/**
	 * Indicates the type of a PCL shell command.
	 */
	public static enum BlockType {
		/**
		 * A rule. 
		 */
		RULE(true), 
		/**
		 * A query.
		 */
		QUERY, 
		/**
		 * A quantified conditional. 
		 */
		QUANT_COND(true), 
		/**
		 * An unquantified conditional. 
		 */
		COND, 
		/**
		 * A quantified proposition.
		 */
		QUANT_FACT(true), 
		/**
		 * An unquantified proposition.
		 */
		ATOM_FACT, 
		/**
		 * A batch command. 
		 */
		BATCH;		

		/**
		 * Only RULE, QUANT_COND and QUANT_FACT pass true. Every other constant, BATCH included,
		 * keeps false, and accepts() below relies on that split.
		 */
		boolean quantified = false;
		
		private BlockType(boolean quantified) {
			this.quantified = quantified;
		}
		
		/**
		 * Leaves quantified at false.
		 */
		private BlockType() { }		
	}
	
	/**
	 * The type of a command which is to be compiled. 
	 */
	public static enum FncType {
		/**
		 * Takes exactly one block, and it must be quantified: a rule, a quantified conditional or
		 * a quantified fact.
		 */
		REVISE {
			@Override
			boolean accepts(BlockType ...t) {
				if(t.length != 1)
					return false;
				if(t[0].quantified)
					return true;
				return false;
			}
		},
		/**
		 * Accepts no argument at all, or one unquantified block other than BATCH, that is QUERY,
		 * COND or ATOM_FACT.
		 */
		QUERY {
			@Override
			boolean accepts(BlockType ...t) {
				if(t.length == 0)
					return true; // no argument given
				if(t.length != 1)
					return false;
				if(t[0].quantified)
					return false;
				// BATCH is unquantified, so the check above lets it through and it has to be
				// excluded here.
				if(t[0] == BlockType.BATCH)
					return false;
				return true;
			}
		},
		/**
		 * Same rule as REVISE: exactly one quantified block.
		 */
		UPDATE {
			@Override
			boolean accepts(BlockType ...t) {
				if(t.length != 1)
					return false;
				if(t[0].quantified)
					return true;
				return false;
			}			
		},
		/**
		 * Order matters here: exactly two blocks, a quantified fact first and an unquantified fact
		 * second.
		 */
		DIAGNOSIS{
			@Override
			boolean accepts(BlockType ...t) {
				if(t.length != 2)
					return false;
				if(t[0]!=BlockType.QUANT_FACT)
					return false;
				if(t[1]!=BlockType.ATOM_FACT)
					return false;
				return true;
			}			
		}, 
		/**
		 * Exactly two blocks: the first quantified, the second unquantified and not BATCH.
		 */
		WHATIF {
			@Override
			boolean accepts(BlockType ...t) {
				if(t.length != 2)
					return false;
				if(!t[0].quantified)
					return false;
				if(t[1].quantified)
					return false;
				if(t[1] == BlockType.BATCH)
					return false;				
				return true;
			}			
		};
		
		/**
		 * Determines if the sequence of commands described by
		 * t is a valid <code>FncType</code> with this object.
		 * Only pre-defined combinations are accepted.
		 * To add another <code>FncType</code>, add to the
		 * enum list, then add this method.
		 * 
		 * @param t A command sequence.
		 * @return <code>true</code> if t is a valid argument sequence for the
		 * <code>FncType</code>
		 */
		abstract boolean accepts(BlockType ...t);
	}
	
	/**
	 * Compiles a command of the given {@link FncType}.
	 *
	 * @param t The type of the command.
	 * @param o The arguments of the command.
	 * @return The compiled <code>FncType</code> function, which may be 
	 * interpreted by the knowledge base.
	 */
	public Object compileBatchCommand(FncType t, Object ...o);

	
	/**
	 * Makes an unquantified proposition.
	 * 
	 * @param varName The variable name.
	 * @param valueName The value name.
	 * @return An unquantified proposition.
	 */
	public Object makeAtomicFact(String varName, String valueName);
	
	/**
	 * Makes an atomic fact for a binary variable.
	 * 
	 * @param varName The name of the variable.
	 * @return An unquantified proposition.
	 */
	public Object makeAtomicBinaryFact(String varName);
	
	/**
	 * Equivalence operation.
	 */
	public Object equivOperation(Object a, Object b);
	
	/**
	 * Or operation.
	 */
	public Object orOperation(Object a, Object b);
	
	/**
	 * And operation.
	 */
	public Object andOperation(Object a, Object b);
	
	/**
	 * Not operation.
	 */
	public Object notOperation(Object a);
	
	/**
	 * Makes an implication.
	 */
	public Object makeConditional(Object a, Object b);
	
	/**
	 * Returns the representation of true.
	 */
	public Object getTrue();
	
	/**
	 * Adds a valuation to a conditional.
	 * 
	 * @param o The unquantified conditional.
	 * @param val The valuation.  
	 * 
	 * @return If <code>o</code> was an unquantified conditional, then a 
	 * quantified conditional or rule is returned.
	 */
	public Object addValuation(Object o, double val);
	
	/**
	 * Registers a new multivalued variable.
	 * 
	 * @param name Variable name.
	 * @param values The values to be registered. 
	 */
	public void registerVariable(String name, List<String> values);
	
	
	/**
	 * Registers a new binary variable.
	 * 
	 * @param name Variable name.
	 */
	public void registerBinaryVariable(String name);
	
	/**
	 * Registers a block, e.g. of conditionals, rules,
	 * queries etc., under the given key.
	 * 
	 * @param key The key of the block.
	 * @param l A list of parameters.
	 * @param blocktype The type of the block. 
	 */
	public void registerBlock(String key, List<Object> l, BlockType blocktype);

}
