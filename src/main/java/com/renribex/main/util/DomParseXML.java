/*
 * Reads configuration from a stream. parseXML collects name/value attribute pairs of feature
 * elements into a map. parseJSON reads Base64 text and decodes it into a JSONObject. Each method
 * closes the stream it is given when it finishes.
 */
package com.renribex.main.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *         xml解析工具类
 */
public class DomParseXML {

    /**
     * Only looks two levels deep: feature elements must be grandchildren of the root. Example:
     * <widget><group><feature name="a" value="b"/></group></widget> gives {a=b}. A feature placed
     * directly under the root is skipped. A repeated name keeps the last value, and a missing
     * attribute reads as an empty string.
     */
    public static Map<String, String> parseXML(InputStream inputStream) throws Exception {

        Map<String, String> data = new HashMap<>();
        //创建一个解析xml的工厂对象
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references stay as reference nodes in the DOM instead of being replaced with
        // their text.
        factory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = factory.newDocumentBuilder();

        Document document = documentBuilder.parse(inputStream);
        Element root = document.getDocumentElement();
        NodeList childNodes = root.getChildNodes();
        //遍历根节点下的每一个子节点
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            //获取每个节点下的子节点
            NodeList features = item.getChildNodes();
            for (int j = 0; j < features.getLength(); j++) {
                //判断节点类型是否为元素类型
                if (features.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    Element feature = (Element) features.item(j);
                    String nodeName = feature.getNodeName();
                    //只处理feature节点
                    if ("feature".equals(nodeName)) {
                        //获取属性name和value的值
                        String name = feature.getAttribute("name");
                        String value = feature.getAttribute("value");
                        data.put(name, value);
                    }
                }
            }
        }
        inputStream.close();
        return data;
    }

    /**
     * Returns null when reading fails or when the decoded text is not a JSON object. Text that is
     * not valid Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
     * here.
     */
    public static JSONObject parseJSON(InputStream inputStream) {
        JSONObject jsonObject = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder("");
            String line;

            // Lines are joined back with a newline after each one.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            inputStreamReader.close();

            // Converting between text and bytes uses the platform's default charset.
            byte[] bytes = sb.toString().getBytes();
            byte[] decoded = Base64.decode(bytes, Base64.DEFAULT);
            String json = new String(decoded);
            jsonObject = new JSONObject(json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
