package edu.cs.ai.kreator.parser.rme;

import edu.cs.ai.kreator.exceptions.ParsingErrorInfo;
import edu.cs.ai.kreator.exceptions.runtime.ParsingRuntimeException;
import edu.cs.ai.kreator.models.KnowledgebaseParser;
import edu.cs.ai.kreator.models.rme.RmeKnowledgeBase;

import java.io.IOException;
import java.io.Reader;

import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

/**
 * Reads an RME knowledge base: RmeLexer and RmeParser build the tree, RmeWalker builds the
 * knowledge base from it. Errors come out as {@link ParsingRuntimeException}s.
 */
public class RmeKnowledgebaseParser extends KnowledgebaseParser {

	@Override
	public RmeKnowledgeBase parse(Reader reader) throws IOException {
		RmeParser parser = new RmeParser(new CommonTokenStream(new RmeLexer(new ANTLRReaderStream(reader))));
		try {
			CommonTree tree = (CommonTree) parser.rmeInput().getTree();
			RmeWalker walker = new RmeWalker(new CommonTreeNodeStream(tree)) {
				@Override
				public void reportError(RecognitionException e) {
					throw new ParsingRuntimeException(e.line, e.charPositionInLine, getErrorMessage(e, getTokenNames()),
							ParsingErrorInfo.ErrorType.SYNTAX);
				}
			};
			RmeKnowledgeBase kb = walker.rmeInput();
			kb.getLanguage().setWriteProtected(true);
			return kb;
		} catch (RecognitionException e) {
			// the recognizers report their errors by throwing ParsingRuntimeExceptions
			throw new IllegalStateException(e);
		}
	}
}
