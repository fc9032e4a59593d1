// Stand-in for the host program's knowledge base writer type; the plug-in offers none.
package edu.cs.ai.kreator.models;

public abstract class KnowledgebaseWriter {
}
