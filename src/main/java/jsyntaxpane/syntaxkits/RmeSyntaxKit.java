package jsyntaxpane.syntaxkits;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Segment;

import jsyntaxpane.Lexer;
import jsyntaxpane.Token;
import jsyntaxpane.TokenType;

/**
 * Syntax highlighting of RME files.
 */
public class RmeSyntaxKit extends KreatorSyntaxKit {

	public RmeSyntaxKit() {
		super(new RmeLexer());
	}

	/**
	 * Tags comments, the keywords type and property, variables and sorts (upper case), predicates
	 * and constants (lower case or quoted), probabilities and operators.
	 */
	public static class RmeLexer implements Lexer {

		private static final Pattern TOKEN = Pattern.compile(
				"(/\\*(?s:.*?)(?:\\*/|\\z)|//[^\\n]*)|\\b(type|property)\\b|([A-Z]\\w*)|([a-z]\\w*|\"[^\"\\n]*\"?)"
				+ "|(\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?)|(\\?-|!=|[=!{}()\\[\\]|,:])");

		private static final TokenType[] TYPES = { TokenType.COMMENT, TokenType.KEYWORD, TokenType.TYPE,
				TokenType.IDENTIFIER, TokenType.NUMBER, TokenType.OPERATOR };

		@Override
		public void parse(Segment segment, int offset, List<Token> tokens) {
			Matcher m = TOKEN.matcher(segment);
			while (m.find()) {
				for (int g = 1; g <= TYPES.length; g++) {
					if (m.group(g) != null) {
						tokens.add(new Token(TYPES[g - 1], offset + m.start(), m.end() - m.start()));
					}
				}
			}
		}
	}
}
