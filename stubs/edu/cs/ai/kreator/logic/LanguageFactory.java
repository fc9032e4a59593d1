// Stand-in for the host program's language: the sorts, constants and predicates of a knowledge base by name.
package edu.cs.ai.kreator.logic;

import edu.cs.ai.kreator.exceptions.WriteProtectionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanguageFactory {

	private Map<String, Sort> sorts = new LinkedHashMap<String, Sort>();
	private Map<String, Constant> constants = new LinkedHashMap<String, Constant>();
	private Map<String, GeneralizedPredicate> predicates = new LinkedHashMap<String, GeneralizedPredicate>();
	private boolean writeProtected = false;

	/**
	 * @param relational true for a language with sorts and predicate arguments; the RME
	 *            languages always are, so the stand-in needs no other kind.
	 */
	public LanguageFactory(boolean relational) {
	}

	/**
	 * @return a language with its own containers holding the same sorts, constants and predicates.
	 */
	public LanguageFactory shallowCopy() {
		LanguageFactory copy = new LanguageFactory(true);
		copy.sorts.putAll(sorts);
		copy.constants.putAll(constants);
		copy.predicates.putAll(predicates);
		copy.writeProtected = writeProtected;
		return copy;
	}

	public void setWriteProtected(boolean writeProtected) {
		this.writeProtected = writeProtected;
	}

	void checkWritable(String name) throws WriteProtectionException {
		if (writeProtected) {
			throw new WriteProtectionException("The language is write-protected, '" + name + "' cannot be added.");
		}
	}

	void add(Sort s) {
		sorts.put(s.toString(), s);
	}

	void add(Constant c) {
		constants.put(c.getName(), c);
	}

	void add(GeneralizedPredicate p) {
		predicates.put(p.getName(), p);
	}

	public boolean containsSort(String name) {
		return sorts.containsKey(name);
	}

	public Sort getExistingSort(String name) {
		return sorts.get(name);
	}

	public boolean containsPredicate(String name) {
		return predicates.containsKey(name);
	}

	public GeneralizedPredicate getExistingPredicate(String name) {
		return predicates.get(name);
	}

	public Constant getExistingConstant(String name) {
		return constants.get(name);
	}

	public Collection<Sort> getAllSorts() {
		return new ArrayList<Sort>(sorts.values());
	}

	public Collection<Constant> getAllConstants() {
		return new ArrayList<Constant>(constants.values());
	}

	public Collection<GeneralizedPredicate> getAllPredicates() {
		return new ArrayList<GeneralizedPredicate>(predicates.values());
	}

	public void removeAllConstants() {
		constants.clear();
	}

	/**
	 * @return the declarations in RME syntax, e.g. <code>Animal = {tweety, polly}</code> and
	 *         <code>type(flies(Animal))</code>, one a line.
	 */
	public String toRmeDeclarationString() {
		String s = "";
		for (Sort sort : sorts.values()) {
			List<String> names = new ArrayList<String>();
			for (Constant c : constants.values()) {
				if (c.getSort().equals(sort)) {
					names.add(c.getName());
				}
			}
			s += sort + " = {" + String.join(", ", names) + "}\n";
		}
		for (GeneralizedPredicate p : predicates.values()) {
			List<String> names = new ArrayList<String>();
			for (Sort sort : p.getArgSorts()) {
				names.add(sort.toString());
			}
			s += "type(" + p.getName() + (names.isEmpty() ? "" : "(" + String.join(", ", names) + ")") + ")\n";
		}
		return s;
	}
}
