/*
 * Runs the lexer of RmeSyntaxKit over one line of RME text and checks the sequence of token types
 * and where the closing comment lies.
 */
package jsyntaxpane.syntaxkits;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Segment;

import jsyntaxpane.Token;
import jsyntaxpane.TokenType;

import org.junit.Test;

public class RmeSyntaxKitTest {

	@Test
	public void lexerTagsRmeTokens() {
		String text = "type(bird(Animal)) (flies(X))[0.9] // c";
		List<Token> tokens = new ArrayList<Token>();
		// Start offset 10 shifts every token position: the comment begins at index 35 of the text,
		// so at 45, and spans 4 characters.
		new RmeSyntaxKit().getLexer().parse(new Segment(text.toCharArray(), 0, text.length()), 10, tokens);
		List<TokenType> types = new ArrayList<TokenType>();
		for (Token t : tokens) {
			types.add(t.type);
		}
		TokenType o = TokenType.OPERATOR;
		assertEquals(Arrays.asList(TokenType.KEYWORD, o, TokenType.IDENTIFIER, o, TokenType.TYPE, o, o, o, TokenType.IDENTIFIER,
				o, TokenType.TYPE, o, o, o, TokenType.NUMBER, o, TokenType.COMMENT), types);
		assertEquals(new Token(TokenType.COMMENT, 10 + 35, 4), tokens.get(tokens.size() - 1));
	}
}
