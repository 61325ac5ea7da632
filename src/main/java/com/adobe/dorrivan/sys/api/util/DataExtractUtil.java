/*
 * Pulls table contents out of a live page by running JavaScript through the driver, and compares
 * such contents with stored baselines. The table readers turn a whole table, a row, a column or a
 * cell into compact HTML of tr and td tags with stripped cell text, walking colSpan so column
 * indexes count grid columns rather than cells. The list variants split that markup again with
 * tdRegex. compareText checks a base-36 MD5 hash of the text against a .md5 file, then against the
 * .html baseline, returning null on a match or an HTML diff otherwise, and can overwrite both
 * files with the new text.
 */
package com.adobe.dorrivan.sys.api.util;

import com.sksamuel.diffpatch.DiffMatchPatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class DataExtractUtil
{
    private static final Log logger = LogFactory.getLog(DataExtractUtil.class);
    /**
     * Matches one td element whose tags contain no angle brackets, attributes such as colspan
     * included; group 1 is the cell text. A cell whose text itself contains < or > is not matched
     * and so is left out of the lists built from it.
     */
    public static final String TD_TAG_PATTERN = "<td[^\\<\\>]*>([^\\<\\>]*)</td[^\\<\\>]*>";
    /**
     * Compiled once and shared; each call makes its own Matcher.
     */
    public static Pattern tdRegex = Pattern.compile(DataExtractUtil.TD_TAG_PATTERN);

    /**
     * Must also be a JavascriptExecutor, since every reader casts it to run its script.
     */
    private WebDriver         driver;

    public DataExtractUtil(WebDriver driver)
    {
        this.driver = driver;
    }

    /**
     * One tr per DOM row and one td per cell, in page order; cell text is innerText, or
     * textContent when innerText is empty, with leading and trailing whitespace and newlines
     * stripped, and a colspan attribute is kept when above 1. Only a whitespace-only script result
     * becomes null.
     */
    public String getTableText(By by)
    {
        WebElement table = driver.findElement(by);
        String contents = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows;" + "var context;if(rows){" + "context = '<table border=1>';"
                        + "for(var i = 0; i< rows.length; i++){" + "var currentRow = rows[i];"
                        + "if(currentRow.rowSpan && currentRow.rowSpan > 1) context += '<tr rowspan=' + currentRow.rowSpan + '>'; else context += '<tr>';"
                        + "var cells = currentRow.cells;"
                        + "for(var j =0; j< cells.length; j++){"
                        + "var cellText = cells[j].innerText; if(!cellText) cellText = cells[j].textContent; var colspan = cells[j].colSpan; if(colspan && colspan > 1) context += '<td colspan=' + cells[j].colSpan + '>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td>'; else context += '<td>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td>'; "
                        + "}context += '</tr>';}context += '</table>';} return context;", table);
        if (contents.trim().equals(""))
        {
            return null;
        }
        // Non-breaking spaces become plain spaces, so the text compares equal to what was typed or
        // stored.
        contents = contents.replaceAll("\u00A0", " ");
        return contents;
    }

    /**
     * Same markup as getTableText for a single row. A negative row counts from the end, so -1 is
     * the last row; an index with no row makes the script return the "undefined row" marker,
     * turned into null below.
     */
    public String getRowText(By by, int row)
    {
        WebElement table = driver.findElement(by);
        String contents = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows;" + "var context;if(rows){" + "context = '<table border=1>'; "
                        + "var rowIndex = arguments[1];"
                        + "if(rowIndex < 0) rowIndex += rows.length;"
                        + "var currentRow = rows[rowIndex]; "
                        + "if(!currentRow) return 'undefined row';"
                        + "if(currentRow.rowSpan && currentRow.rowSpan > 1) context += '<tr rowspan=' + currentRow.rowSpan + '>'; else context += '<tr>';"
                        + "var cells = currentRow.cells;"
                        + "for(var j =0; j< cells.length; j++){"
                        + "var cellText = cells[j].innerText; if(!cellText) cellText = cells[j].textContent; var colspan = cells[j].colSpan; if(colspan && colspan > 1) context += '<td colspan=' + colspan + '>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td>'; else context += '<td>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td>'; "
                        + "}context += '</tr>';context += '</table>';} return context;", table,
                row);
        if (contents.trim().equals("") || contents.equalsIgnoreCase("undefined row"))
        {
            return null;
        }
        contents = contents.replaceAll("\u00A0", " ");
        return contents;
    }

    /**
     * Splits the row markup into trimmed cell texts, in page order. A missing row gives null.
     */
    public List<String> getRowTextasList(By by, int row)
    {
        String rowText = getRowText(by, row);
        if (rowText == null)
            return null;
        List<String> rowList = new ArrayList<String>();

        // Each find yields one cell's text from group 1, trimmed again and added in page order.
        Matcher matcher = DataExtractUtil.tdRegex.matcher(rowText);
        while (matcher.find())
        {
            if (matcher.start(1) > -1)
            {
                int start = matcher.start(1);
                int end = matcher.end(1);
                assert (start >= 0) : "Start is: " + start;
                assert (end >= 0) : "End :" + end;
                String currentText = rowText.substring(start, end);
                rowList.add(currentText.trim());
            }
        }

        return rowList;
    }

    /**
     * For each row, emits a tr with the cell covering the given grid column, if any, without a
     * colspan attribute. Per row the target becomes column + 1 and each cell's colSpan is
     * subtracted until it reaches 0 or less; that cell is emitted. Example: column 2 in a row of
     * cells with widths 2 and 1 starts at 3, drops to 1 after the first cell and to 0 after the
     * second, so the second cell is taken. A negative column is first offset by the row's cell
     * count, not its grid width.
     */
    public String getColumnText(By by, int column)
    {
        WebElement table = driver.findElement(by);
        String contents = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows; " + "var context; if(rows){" + "context = '<table border=1>';"
                        + "for(var i = 0; i< rows.length; i++){" + "var currentRow = rows[i]; "
                        + "var cells = currentRow.cells; " + "var columnIndex = arguments[1];"
                        + "if(columnIndex < 0) columnIndex += cells.length; " + "columnIndex += 1;"
                        + "if(currentRow.rowSpan && currentRow.rowSpan > 1) context += '<tr rowspan=' + currentRow.rowSpan + '>'; else context += '<tr>';"
                        + "var j = 0; while(j < cells.length && columnIndex > 0){" + "var currentCell = cells[j++];"
                        + "var colspan = currentCell.colSpan; if(colspan) columnIndex -= colspan; else columnIndex--;"
                        + "if(columnIndex <= 0){" + "var cellText = currentCell.innerText; if(!cellText) cellText = currentCell.textContent;"
                        + "context += '<td>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td></tr>';"
                        + "}}}context += '</table>';} return context;", table, column);
        if (contents.trim().equals(""))
        {
            return null;
        }
        contents = contents.replaceAll("\u00A0", " ");
        return contents;
    }

    /**
     * The cell texts of getColumnText as a trimmed list, one per matched td.
     */
    public List<String> getColumnTextasList(By by, int column)
    {
        String columnText = getColumnText(by, column);
        List<String> columnList = new ArrayList<String>();

        Matcher matcher = DataExtractUtil.tdRegex.matcher(columnText);
        while (matcher.find())
        {
            if (matcher.start(1) > -1)
            {
                int start = matcher.start(1);
                int end = matcher.end(1);
                assert (start >= 0) : "Start is: " + start;
                assert (end >= 0) : "End :" + end;
                String currentText = columnText.substring(start, end);
                columnList.add(currentText.trim());
            }
        }

        return columnList;
    }

    /**
     * The first script looks in headerRow (negative counts from the end) for the first cell whose
     * stripped, lowercased text equals the trimmed, lowercased header, summing colSpans from -1 to
     * return "lastColumn;colspan" with zero-based grid indexes. Example: header cells of widths 1
     * and 2, matching the second, give -1+1+2 = 2 and so "2;2". An out-of-range row gives "-1;",
     * and no match makes the script return nothing, which arrives as null.
     */
    public String getColumnText(By by, int headerRow, String header)
    {
        WebElement table = driver.findElement(by);
        String columnInfo = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows;" + "if(rows){" + "var rowIndex = arguments[1];"
                        + "if(rowIndex < 0) rowIndex += rows.length; " + "if(rowIndex >= rows.length) return -1 + ';'"
                        + ";" + "var currentRow = rows[rowIndex]; "
                        + "if(!currentRow) return -1 + ';';" + "var cells = currentRow.cells; "
                        + "var columnIndex = -1;" + "for(var j =0; j< cells.length; j++){"
                        + "var cellText = cells[j].innerText; " + "if(!cellText) cellText = cells[j].textContent; "
                        + "columnIndex += cells[j].colSpan;"
                        + "if(cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '').toLowerCase() === arguments[2]) return columnIndex + ';' + cells[j].colSpan;"
                        + "}}", table, headerRow, header.toLowerCase().trim());
        if (columnInfo == null || columnInfo.equalsIgnoreCase("-1;"))
        {
            return null;
        }

        // Script result is "<columnIndex>;<colspan>"
        String[] splits = columnInfo.split(";");
        if (splits.length < 2)
            return null;
        int columnIndex = Integer.parseInt(splits[0].trim());
        int colspan = 1;
        // An unparsable span falls back to 1, i.e. a single column.
        try
        {
            colspan = Integer.parseInt(splits[1].trim());
        }
        catch (NumberFormatException ignore)
        {

        }

        // A one-column header's last index is its only index, so the plain column reader is
        // enough.
        if (colspan == 1)
        {
            return getColumnText(by, columnIndex);
        }

        // Starts from the header's first column (last index - colspan + 1), counted 1-based as in
        // the single-column lookup, and emits cells once the running width reaches it, then stops
        // after the header's width. Example: "2;2" over unit-width cells skips cell 0 and emits
        // cells 1 and 2. A wider cell's colspan is clipped to the width still remaining.
        String contents = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows;" + "var context;if(rows){" + "context = '<table border=1>';"
                        + "for(var i = 0; i< rows.length; i++){" + "var currentRow = rows[i]; "
                        + "if(currentRow.rowSpan && currentRow.rowSpan > 1) context += '<tr rowspan=' + currentRow.rowSpan + '>'; else context += '<tr>';"
                        + "var cells = currentRow.cells;" + "var columnIndex = arguments[1] - arguments[2] + 2; "
                        + "var colspan = arguments[2];" + "var j = 0; "
                        + "while(j < cells.length && colspan > 0){" + "var currentCell = cells[j++];"
                        + "var currColspan = currentCell.colSpan; if(currColspan) columnIndex -= currColspan; else columnIndex--;"
                        + "if(columnIndex <= 0){"
                        + "var cellText = currentCell.innerText; if(!cellText) cellText = currentCell.textContent;"
                        + "if(currColspan && currColspan > 1) context += '<td colspan=' + (currColspan<=colspan?currColspan:colspan) + '>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td>'; else context += '<td>' + cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '') + '</td>'; "
                        + "if(currColspan) colspan -= currColspan; else colspan--;" + "}} context += '</tr>'"
                        + "}context += '</table>';} return context;", table, columnIndex, colspan);
        if (contents.trim().equals(""))
        {
            return null;
        }
        contents = contents.replaceAll("\u00A0", " ");
        return contents;
    }

    /**
     * Uses the same header lookup as the three-argument getColumnText, then selects one grid
     * column inside the header's span, with colspanIndex 1-based within that span. Returns null
     * when the header row or header is not found.
     */
    public List<String> getColumnTextasList(By by, int headerRow, String header, int colspanIndex)
    {
        WebElement table = driver.findElement(by);
        String columnInfo = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows;" + "if(rows){" + "var rowIndex = arguments[1];"
                        + "if(rowIndex < 0) rowIndex += rows.length; " + "if(rowIndex >= rows.length) return -1 + ';'"
                        + ";" + "var currentRow = rows[rowIndex]; "
                        + "if(!currentRow) return -1 + ';';" + "var cells = currentRow.cells; "
                        + "var columnIndex = -1;" + "for(var j =0; j< cells.length; j++){"
                        + "var cellText = cells[j].innerText; " + "if(!cellText) cellText = cells[j].textContent; "
                        + "columnIndex += cells[j].colSpan;"
                        + "if(cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '').toLowerCase() === arguments[2]) return columnIndex + ';' + cells[j].colSpan;"
                        + "}}", table, headerRow, header.toLowerCase().trim());
        if (columnInfo == null || columnInfo.equalsIgnoreCase("-1;"))
        {
            return null;
        }

        String[] splits = columnInfo.split(";");
        if (splits.length < 2)
            return null;
        int columnIndex = Integer.parseInt(splits[0].trim());

        // Counts 1-based from the header's first column. Example: "2;2" with colspanIndex 1 gives
        // column 1, and with colspanIndex 2 gives column 2.
        columnIndex = columnIndex - Integer.parseInt(splits[1].trim()) + colspanIndex;

        // The resolved zero-based column goes through the plain column reader and its markup is
        // split like the other list readers.
        String columnText = getColumnText(by, columnIndex);
        List<String> columnList = new ArrayList<String>();

        Matcher matcher = DataExtractUtil.tdRegex.matcher(columnText);
        while (matcher.find())
        {
            if (matcher.start(1) > -1)
            {
                int start = matcher.start(1);
                int end = matcher.end(1);
                assert (start >= 0) : "Start is: " + start;
                assert (end >= 0) : "End :" + end;
                String currentText = columnText.substring(start, end);
                columnList.add(currentText.trim());
            }
        }

        return columnList;
    }

    /**
     * Row and column are zero-based. Negatives return null here, so the script's count-from-end
     * branches are not reached. A missing row or cell gives null.
     */
    public String getCellText(By by, int row, int column)
    {
        // Prints the requested coordinates to standard output on every call, including ones
        // rejected below.
        System.out.println("rabblt" + row + "   " + column);
        if (by == null || row < 0 || column < 0)
            return null;
        WebElement table = driver.findElement(by);
        // Walks the row's cells as getColumnText does and returns the stripped text of the cell
        // covering the column. Example: column 3 in a row of widths 3 and 1 starts at 4, drops to
        // 1 after the first cell and to 0 after the second, so the second cell's text is returned.
        // A column past the row's width ends the loop with no return value, which arrives as null.
        String contents = (String) ((JavascriptExecutor) driver).executeScript(
                "var rows = arguments[0].rows;"
                        + "if(rows){"
                        + "var rowIndex = arguments[1]; "
                        + "if(rowIndex < 0) rowIndex += rows.length; "
                        + "if(rowIndex >= rows.length) return 'undefined row';"
                        + "var currentRow = rows[rowIndex];"
                        + "if (!currentRow) return 'undefined row'; "
                        + "var cells = currentRow.cells;"
                        + "var columnIndex = arguments[2];"
                        + "if(columnIndex < 0) columnIndex += cells.length; "
                        + "columnIndex += 1;"
                        + "var j = 0; "
                        + "while(j < cells.length && columnIndex > 0){"
                        + "var currentCell = cells[j++];"
                        + "var colspan = currentCell.colSpan; if(colspan) columnIndex -= colspan; else columnIndex--;"
                        + "if(columnIndex <= 0){"
                        + "var cellText = currentCell.innerText; if(!cellText) cellText = currentCell.textContent;"
                        + "return cellText.replace(/^(\\n|\\s|\\t)+|(\\n|\\s|\\t)+$/g, '');" + "}}}", table, row,
                column);
        if (contents == null || contents.equalsIgnoreCase("undefined row"))
        {
            return null;
        }
        contents = contents.replaceAll("\u00A0", " ");
        System.out.println("length------" + contents.length());
        return contents;
    }
    
    /**
     * Compares without overwriting the stored baseline.
     */
    public String compareText(String expDataFileName, String context)
    {
        return compareText(expDataFileName,context,false);
    }

    /**
     * @param expDataFileName
     *            The expected data file name, which need to be compared.
     * @param context
     *            The table context.
     * @param replaceExp
     *            Whether or not override the expected result in Touchstone
     * @return error message if comparasion failed.
     */
    public String compareText(String expDataFileName, String context, boolean replaceExp)
    {
        if (expDataFileName == null)
        {
            return "Your baseline filename is null";
        }
        if (context == null)
        {
            return "The table context is null";
        }
        BufferedReader input = null;
        BufferedWriter output = null;
        BufferedWriter baselineOutput = null;
        BufferedWriter md5Output = null;
        // Both baseline files share one stem under DATA_BASELINE_FOLDER; name "orders" gives
        // orders.md5 and orders.html there.
        File md5File = new File(ConstantUtil.DATA_BASELINE_FOLDER + expDataFileName + ".md5");
        StringBuffer expContext = null;

        // Computed once; used for both hash checks and, with replaceExp, written as the new hash.
        String actHashCode = computeHash(context);
        File baselineFile = new File(ConstantUtil.DATA_BASELINE_FOLDER + expDataFileName + ".html");

        try
        {
            // Fast path: the hash file's lines are joined and compared, and a match returns null
            // without reading the HTML baseline.
            if (md5File.exists())
            {
                String line = null;
                StringBuffer expHashCode = new StringBuffer();
                input = new BufferedReader(new FileReader(md5File));
                while ((line = input.readLine()) != null)
                {
                    expHashCode.append(line);
                }
                input.close();

                if (actHashCode.equals(expHashCode.toString()))
                {
                    return null;
                }
            }

            // The baseline's lines are joined with no separator, so line breaks in the stored text
            // do not take part in the diff.
            if (baselineFile.exists())
            {
                String line = null;
                expContext = new StringBuffer();
                input = new BufferedReader(new FileReader(baselineFile));
                while ((line = input.readLine()) != null)
                {
                    expContext.append(line);
                }

                // With only the HTML baseline present, its hash is stored so later calls can use
                // the fast path; the writer is closed in the finally block.
                if (!md5File.exists())
                {
                    String expHashCode = computeHash(expContext.toString());
                    md5File.createNewFile();
                    output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(md5File), "UTF-8"));
                    output.write(expHashCode);

                    if (actHashCode.equals(expHashCode))
                    {
                        return null;
                    }
                }
            }

            // Reached when the hashes differ or could not be checked; a diff is only possible when
            // the HTML baseline was read.
            if (expContext != null)
            {
                return getDiff(expContext.toString(), context);
            }
            else
            {
                // Also taken when a hash file exists but does not match and the HTML baseline is
                // absent.
                return "There is no date baseline for this test case:" + expDataFileName;
            }

        }
        catch (FileNotFoundException e)
        {
            // Both I/O failures print the stack trace and report the same missing-baseline
            // message.
            e.printStackTrace();
            return "the baseline Context file is not existing";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "the baseline Context file is not existing";
        }finally{
            // finally runs after every return above, the early null returns included, so with
            // replaceExp the baseline and hash are rewritten on a match as well; the returned
            // message still reflects the old baseline.
            try {
                // Overwrite the baseline and its hash with the actual context
                if(replaceExp == true)
                {
                    if(baselineFile.exists())
                    {
                        // Existing files are deleted and recreated, so the new files hold only the
                        // actual context and its hash.
                        baselineFile.delete();
                    }
                    
                    if(md5File.exists())
                    {
                        md5File.delete();
                    }
                    
                    // Missing parent folders are created so the first replacement for a new name
                    // can be written.
                    File parentFile = baselineFile.getParentFile();
                    if(!parentFile.exists()){
                        parentFile.mkdirs();
                    }
                    baselineFile.createNewFile();
                    baselineOutput = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(baselineFile),"UTF-8"));
                    baselineOutput.write(context);
                    
                    md5File.createNewFile();
                     md5Output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(md5File),"UTF-8"));
                    md5Output.write(actHashCode);
                
                }
                
                // input holds the last reader opened, the HTML baseline reader when it was read;
                // the hash reader was closed before it was replaced.
                if(input != null)
                    input.close();
                
                if(output != null)
                    output.close();
                
                if(baselineOutput != null)
                    baselineOutput.close();
                
                if(md5Output != null)
                    md5Output.close();
               
                } catch (IOException ignore) {
            }

        }
    }

    /**
     * MD5 over the string's bytes in the platform default charset, read as an unsigned number and
     * written in base 36, then fitted to MD5_HASHLENGTH characters. Stored hash files only match
     * text hashed the same way. A digest whose base-36 form has 24 digits gets one trailing space
     * to reach 25.
     */
    private String computeHash(String input)
    {
        String hash = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            BigInteger bi = new BigInteger(1, md.digest());
            if (bi != null)
                hash = bi.toString(36); // base 36, chars are [0-9a-z]
        }
        catch (NoSuchAlgorithmException e)
        {
            logger.error("Failed to compute Hash for string: " + input, e);
            return null;
        }
        if (hash == null)
        {
            logger.info("Failed to compute Hash for string: " + input);
            return null;
        }
        if (hash.length() == DataExtractUtil.MD5_HASHLENGTH)
        {
            return hash;
        }
        else if (hash.length() < DataExtractUtil.MD5_HASHLENGTH)
        {
            return DataExtractUtil.rightPad(hash, DataExtractUtil.MD5_HASHLENGTH, ' ');
        }
        else
        {
            return hash.substring(0, DataExtractUtil.MD5_HASHLENGTH);
        }
    }

    /**
     * Returns s unchanged when already long enough; otherwise appends padChar until it reaches
     * length. Example: rightPad("ab", 4, ' ') gives "ab" with two trailing spaces.
     */
    private static String rightPad(String s, int length, char padChar)
    {
        if (s.length() >= length)
            return s;
        StringBuffer buf = new StringBuffer(length);
        buf.append(s);
        buf.ensureCapacity(length);
        while (buf.length() < length)
            buf.append(padChar);
        return buf.toString();
    }

    /**
     * Twenty-five base-36 digits hold any 128-bit MD5 value, since 36^25 exceeds 2^128 while 36^24
     * does not.
     */
    private static final int MD5_HASHLENGTH = 25;

    /**
     * Retrive all the differences of the expected context and actual context
     * 
     * @param expected
     *            the baseline context
     * @param actual
     *            the latest context from current run data.
     * @return: different context between expected context and actual context
     * */
    private String getDiff(String expected, String actual)
    {
        DiffMatchPatch dmp = new DiffMatchPatch();

        LinkedList<DiffMatchPatch.Diff> diffs = dmp.diff_main(expected, actual);
        // Semantic cleanup merges small character edits into larger runs, making the diff readable
        // to a person.
        dmp.diff_cleanupSemantic(diffs);
        // prettyHtml marks text found only in the baseline as deleted and text found only in the
        // actual context as inserted.
        String diff = dmp.diff_prettyHtml(diffs);

        // After use method dmp.diff_prettyHtml, the special symbols(like "<","para","br" and so on) in the strings
        // should be deleted or replaced.
        diff = diff.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&para;", "").replaceAll("<br>", "");
        return diff;
    }
}
