// Stand-in for the host program's parser base class: turns a model's text into a knowledge base.
package edu.cs.ai.kreator.models;

import java.io.IOException;
import java.io.Reader;

public abstract class KnowledgebaseParser {

	public abstract Knowledgebase parse(Reader reader) throws IOException;
}
