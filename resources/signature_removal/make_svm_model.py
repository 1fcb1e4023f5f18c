# Makes svm_model.onnx, the linear SVM of signature removal, from the weights below.
# Run with Debian's python3-onnx: /usr/bin/python3 make_svm_model.py
# Each weight is for a "feature_label" entry of featureList.txt (the features are those of
# com.norvatia.ml.nlp.emailfeatureextractor.preprocessing.Preprocessor, labelled by featureMap.txt);
# a positive weight speaks for class 1, a body line to keep, a negative one for class 0.
import onnx
from onnx import TensorProto, helper

KEEP_WEIGHTS = {
    "0_0": -1.0,  # three words or fewer
    "0_1": 2.0,   # four words or more
    "1_1": -3.0,  # holds an email address
    "2_1": -3.0,  # holds a phone number
    "3_1": -2.0,  # holds a URL
    "4_1": -2.0,  # short and reads like a name
    "5_1": 1.0,   # ends a sentence
    "6_0": -0.5,  # one of the last two lines
    "6_1": 0.5,   # further from the end
}
KEEP_INTERCEPT = 0.5

features = open("featureList.txt").read().split()
class_indices = {int(i) for i in open("classificationLabels.txt").read().split()}
inputs = [f for i, f in enumerate(features) if i not in class_indices]
keep = [KEEP_WEIGHTS.get(f, 0.0) for f in inputs]

node = helper.make_node(
    "LinearClassifier", ["float_input"], ["label", "probabilities"], domain="ai.onnx.ml",
    classlabels_ints=[0, 1], coefficients=[-w for w in keep] + keep,
    intercepts=[-KEEP_INTERCEPT, KEEP_INTERCEPT], post_transform="NONE")
graph = helper.make_graph(
    [node], "signature_removal_svm",
    [helper.make_tensor_value_info("float_input", TensorProto.FLOAT, [None, len(inputs)])],
    [helper.make_tensor_value_info("label", TensorProto.INT64, [None]),
     helper.make_tensor_value_info("probabilities", TensorProto.FLOAT, [None, 2])])
model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13), helper.make_opsetid("ai.onnx.ml", 1)])
model.ir_version = 8
onnx.checker.check_model(model)
onnx.save(model, "svm_model.onnx")
