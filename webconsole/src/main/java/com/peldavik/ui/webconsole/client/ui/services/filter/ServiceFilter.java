/*
 * Builds and runs service filters from query text. tokenize feeds the query to Parser and converts
 * each token to a TokenEntity, with condition blocks becoming ServiceCondition objects, and maps
 * parse errors through ServiceParseErrorConverter. parse arranges those entities into a ParseTree,
 * and test evaluates that tree for each descriptor. validateQueryAction reuses tokenize to check
 * text without building a tree.
 */
package com.peldavik.ui.webconsole.client.ui.services.filter;

import com.peldavik.ui.webconsole.client.data.ServiceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ParseTree;
import com.peldavik.ui.webconsole.client.parser.filter.tree.TokenEntity;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;
import com.peldavik.webconsole.parser.filter.ParseException;
import com.peldavik.webconsole.parser.filter.Parser;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.List;

public class ServiceFilter {
    ParseTree<ServiceDescriptor> parseTree;

    public ServiceFilter(ParseTree<ServiceDescriptor> parseTree) {
        this.parseTree = parseTree;
    }

    public boolean test(ServiceDescriptor service) {
        return parseTree.evaluate(service);
    }

    /**
     * Reports problems as a returned exception rather than throwing; null means the text passed or
     * was not checked.
     */
    public static Exception validateQueryAction(FilterAction filterAction, ServiceRepository serviceRepository) {
        String stringToMatch = filterAction.getValue();
        // Forced queries skip validation entirely.
        if (filterAction.getAction() == FilterAction.Action.FORCE_QUERY) {
            return null;
        }
        try {
            if (filterAction.getAction() == FilterAction.Action.PROMPT_QUERY) {
                // For a prompt, the prompt token's description is appended before tokenizing, so
                // the text is checked with the prompt marker at its end.
                stringToMatch = stringToMatch.concat(TokenId.PROMPT.getDescription());
            }
            if (stringToMatch.isEmpty()) {
                return null;
            }
            tokenize(stringToMatch, serviceRepository);
        } catch (TokenMgrException | QueryParseException e) {
            return e;
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<TokenEntity<ServiceDescriptor>> tokenize(String query, ServiceRepository repository) throws QueryParseException, TokenMgrException {
        try {
            List<TokenEntity<ServiceDescriptor>> tokens = new ArrayList<>();
            // The parser returns a raw list, hence the double cast and the suppressed unchecked
            // warning.
            for (Parser.QueryToken token : (List<Parser.QueryToken>) (List) Parser.tokenize(query).getTokens()) {
                tokens.add(convertToEntity(token, repository));
            }
            return tokens;
        } catch (ParseException e) {
            // Only ParseException is converted here; TokenMgrException, and any
            // QueryParseException thrown by ServiceCondition, propagate unchanged.
            throw new ServiceParseErrorConverter(repository).convert(e, query);
        }
    }

    public static ServiceFilter parse(String query, ServiceRepository repository) throws QueryParseException, TokenMgrException {
        List<TokenEntity<ServiceDescriptor>> parsed = tokenize(query, repository);
        return new ServiceFilter(ParseTree.transformToTree(parsed));
    }

    private static TokenEntity<ServiceDescriptor> convertToEntity(Parser.QueryToken queryToken, ServiceRepository repository) throws QueryParseException {
        // Checked in the order key, condition block, action; the first non-null one wins, and a
        // token with none of them throws IllegalArgumentException.
        if (queryToken.getKey() != null) {
            return new TokenEntity<>(queryToken.getKey());
        }
        if (queryToken.getConditionBlock() != null) {
            return new TokenEntity<>(new ServiceCondition(queryToken.getConditionBlock(), repository));
        }
        if (queryToken.getAction() != null) {
            return new TokenEntity<>(queryToken.getAction());
        }
        throw new IllegalArgumentException("Query token must be set");
    }
}
