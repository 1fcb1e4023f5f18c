/*
 * Strips greetings, signatures and Outlook header lines from each email text in a query and
 * returns the kept lines as JSON. For each text, runModel parses HTML-heavy input, drops a leading
 * Outlook line and leading greeting lines, then has the Preprocessor build feature records plus a
 * graphic-feature entry with a TEXT value for each. constructQueryData one-hot encodes each record
 * against the tables in EmailZonerData and asks the SVM, through SvmONNX, for 1 (keep) or 0.
 * runModel then keeps one contiguous run of texts. The constructor runs EmailZonerData.init, which
 * must succeed before any static method here is used.
 */
package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;
import com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.Preprocessor;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.api.data.SimpleQueryData;
import com.norvatia.ml.wrapper.api.execute.Executor;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Executor to perform signature removal for a given query data
 *
 */


public class SignatureRemovalExecutor extends Executor {

    public SignatureRemovalExecutor() throws MLException {
        // Loads the shared model and tables; if loading fails, the executor cannot be built.
        EmailZonerData.init();
    }
    /**
     * Used in countHtmlElements, where its pattern text is matched against whole tag names.
     */
    public static final Pattern EMAIL_ADDRESS = Pattern.compile(
		"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    /**
     * Count number of HTML elements in a email content
     * 
     * @param content
     * @return element count
     */
    public static int countHtmlElements(String content) {
        Document doc = Jsoup.parse(content);
        Elements elements = doc.select("*");
        int count = elements.size();
        for (Element el : elements) {
            // matches() needs the entire tag name to have the shape of an email address, and any
            // element that does is taken out of the count.
            if (el.nodeName().matches(EMAIL_ADDRESS.toString())) {
                count--;
            }
        }

        // Returns the element total minus 4. runModel treats a result of 2 or more, that is 6 or
        // more counted elements, as HTML.
        return (count - 4);
    }
    /**
     * runs the binary classification model and keeps the non signature lines
     * @param content
     * @return content without greeting and signature lines
     * @throws MLException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public static String runModel(String content) throws MLException, IOException, NoSuchAlgorithmException {
        final int htmlCount = countHtmlElements(content);
        
        // Below this threshold the text is passed on unparsed.
        if (htmlCount >= 2) {
            content = HTMLParser.parseHTML(content);
        }

        content = outlookHandling(content);
        content = greetingHandling(content);
        
        Preprocessor process = new Preprocessor(false);
        Context context = new Context();
        // The feature list must be prepared on the context before processRecord fills its record
        // list and graphic features.
        process.prepareFeatureList.apply(context);
        context = process.processRecord("", content, context);
        ArrayList<ArrayList<Object>> recordList = context.getRecordList();
        EmailZonerData ezData = new EmailZonerData();
        // Holds one 1 or 0 per record, in record order. features is read with the same index, so
        // it must hold at least as many entries as recordList.
        List<Long> queryData = constructQueryData(recordList, ezData);
        ArrayList<HashMap<String, Object>> features = context.getGraphicFeatures();
        
        List<String> result = new ArrayList<>();
        
        for (int i = 0; i < queryData.size(); i++) {
            final boolean isSignature = SignatureRemovalFilter.isSignature(features.get(i).get("TEXT").toString());
            // Keeps a single contiguous run. Texts are skipped until the first one that the filter
            // does not flag and the model scores 1; once the run has started, the first flagged or
            // 0-scored text ends it. With model results 0,1,1,0,1 and nothing flagged, only the
            // second and third texts are kept.
            if(!isSignature && Double.compare(queryData.get(i), 0.0)!=0 || result.size()!=0) { 
                if(isSignature || Double.compare(queryData.get(i), 0.0)==0) {
                    break;
                }
                result.add(features.get(i).get("TEXT").toString());
            }
        }
        // Joined without a trailing newline; if nothing was kept, the result is an empty string.
        return String.join("\n",result);
    }
    /**
     * generates data to predict signature or non signature
     * @param recordList
     * @param ezData
     * @return queryData
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws MLException
     */
    private static List<Long> constructQueryData(ArrayList<ArrayList<Object>> recordList, EmailZonerData ezData) throws NoSuchAlgorithmException, IOException, MLException {
        final Map<Integer, Map<Double, Integer>> immutablefeatureMap = ezData.getImmutablefeatureMap();
        final List<String> featureList = ezData.getFeatureList();
        final List<Integer> classIndex = ezData.getClassificationLabelIndex();
        // This size is right only if classIndex holds distinct positions that lie inside
        // featureList; otherwise testfeatureValues does not fit the copy below.
        final int featureListLength = featureList.size();
        final int consolidatedFeatureCount = featureListLength - classIndex.size();
        final List<Long> queryData = new ArrayList<>();
        for (final ArrayList<Object> record : recordList) {
            String[] tranformedValue = new String[record.size()];
            for (int featureIndex = 0; featureIndex < tranformedValue.length; featureIndex++) {
                // Concatenating with "" turns any record value into text before parsing, so a null
                // value becomes "null" and throws NumberFormatException.
                double testValue = Double.parseDouble("" + record.get(featureIndex));
                // Every record position needs an entry in the feature map, or labelMap is null
                // here. Lookup is by exact double equality.
                final Map<Double, Integer> labelMap = immutablefeatureMap.get(featureIndex);
                if (labelMap.containsKey(testValue)) {
                    tranformedValue[featureIndex] = labelMap.get(testValue).toString();
                } else {
                    tranformedValue[featureIndex] = null;
                }
            }
            final float[] binaryLabel = new float[featureList.size()];
            for (int index = 0; index < featureList.size(); index++) {
                String featureLabel = featureList.get(index);
                // Each entry reads "feature_label". For example, "2_5" sets its slot to 1 only
                // when feature 2's mapped label is 5, and to 0 when the label differs or the value
                // had no mapping.
                String[] splits = featureLabel.split("_");
                int feature = Integer.parseInt(splits[0]);
                int label = Integer.parseInt(splits[1]);
                if (tranformedValue[feature] != null) {
                    int originalLabel = Integer.parseInt(tranformedValue[feature]);
                    if (originalLabel == label) {
                        binaryLabel[index] = 1;
                    } else {
                        binaryLabel[index] = 0;
                    }
                } else {
                    binaryLabel[index] = 0;
                }
            }
            final float[] testfeatureValues = new float[consolidatedFeatureCount];
            double testlabel = 0, testnumberofClassIndex = 0;
            int featureIndex = 0;
            // Copies, in order, the one-hot slots whose positions are not in classIndex. With
            // featureList "0_1","0_2","1_1", classIndex [2] and mapped labels "2","1", the one-hot
            // vector is 0,1,1 and the model input is 0,1.
            for (int index = 0; index < featureListLength; index++) {
                if (!classIndex.contains(index)) {
                    testfeatureValues[featureIndex] = binaryLabel[index];
                    featureIndex++;
                } else {
                    double classIndexValue = binaryLabel[index];
                    if (testnumberofClassIndex == 1 && classIndexValue == 1) {
                        testlabel = 1;
                    }
                    testnumberofClassIndex++;
                }
            }
            // Building SvmONNX copies EmailZonerData's environment and session into SvmONNX's
            // static fields, which the static queryModel then uses.
            SvmONNX svmOnnx = new SvmONNX();
            long res = svmOnnx.queryModel(testfeatureValues);
            queryData.add(res);
        }
        return queryData;
    }
    @Override
    protected QueryResponse executeAlgorithm(final Data data, final AlgorithmParameters algorithmParameters, final String modelType)
            throws MLException {
        final SimpleQueryData sqData = (SimpleQueryData) data;
        final SRParameters srParams = (SRParameters) algorithmParameters;
        final JSONObject cleanedContentJson = new JSONObject();
        final List<String> queryList = sqData.getList();

        try {
            for (int index = 0; index < queryList.size(); index++) {
                // Entries are cleaned in list order, and the first failure aborts the whole query.
                String content = queryList.get(index);
                String cleanedContent = runModel(content);
                // Keys are numbered from 1, so the third text lands under cleanedContent3.
                cleanedContentJson.put("cleanedContent"+(index+1), cleanedContent);
            }
        } catch(NoSuchAlgorithmException e) {
            // Each checked failure is reported as BAD_REQUEST with a fixed message and no cause
            // attached.
            throw new MLException(StatusCode.BAD_REQUEST, "No Such Algorithm Exception", null);
        } catch(MLException e) {
            throw new MLException(StatusCode.BAD_REQUEST, "Exception in Run Model", null);
        } catch(IOException e) {
        	throw new MLException(StatusCode.BAD_REQUEST, "IO Exception", null);
        }
         
        final QueryResult queryResponse = new QueryResult(); 
        queryResponse.setCleanedContent(cleanedContentJson);

        return queryResponse;
    }

    @Override
    protected void preExecutorProcess(final Data data, final AlgorithmParameters algorithmParameters, final String modelType)
            throws MLException {

    }
    
    public static String greetingHandling(String content) {
        // Splits on CRLF, CR or LF, so mixed line endings are handled alike.
        String[] lines = content.split("\r\n|\r|\n");
        content = "";
        int ind=0;
        // Drops only the leading run of lines that the filter calls greetings; a greeting later in
        // the text is kept. For "Hi,\nThanks" where the first line is a greeting, the result is
        // "Thanks\n".
        while(ind < lines.length && SignatureRemovalFilter.isGreeting(lines[ind])) {
            ind++;
        }
        while(ind < lines.length) {
            // Every kept line, the last one included, gets a trailing "\n".
            content += lines[ind]+"\n";
            ind++;
        }
        return content;
    }
    public static String outlookHandling(String content) {
        EmailZonerData emailZonerData = new EmailZonerData();
        List<String> outlookHandlingList = emailZonerData.getOutlookContent();
        // Leading whitespace, blank lines included, is removed first, so lines[0] is the first
        // non-blank line. The split always yields at least one element.
        String[] lines = content.replaceFirst("^\\s+", "").split("\r\n|\r|\n");
        int index = 0;
        content = "";
        
        for (final String s : outlookHandlingList) {
            // Compares the trimmed first line exactly against each listed entry; at most that one
            // line is dropped.
            if(lines[0].trim().equals(s)){
                index = 1;
                break;
            }
        }
        
        // Blank lines directly after the dropped line are skipped too, so "X\n\nBody" with X
        // listed becomes "Body\n". Text that is only whitespace yields "".
        while (index < lines.length && lines[index].trim().length() == 0) {
            index++;
        }
        
        for(int i = index; i<lines.length; i++) {
            content += lines[i]+"\n";
        }
        return content;
    }
}
